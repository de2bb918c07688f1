/*
 * Reads incoming SMS items aloud with the platform TextToSpeech engine and stops them early on a
 * phone gesture or when the message is done. speakSms checks quiet time, the mute widget and
 * screen state, re-schedules repeats, counts the message in the static pendingSmsCount, builds
 * shake, face-down and proximity detectors, then hands off to speakUtterance. speakUtterance picks
 * an audio stream, may lower the ringer, and queues the text. Every way out, whether completion, a
 * gesture or an early abort, goes back through stopSpeaking or the matching decrement, which
 * undoes the count, the detectors and the volume changes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.ErrorActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base TTS class. It manages the TTS engine itself, the various listeners,
 * and the followup tasks.
 *
 */
public final class SpeechAlertService extends SpeechTask implements
TextToSpeech.OnInitListener {

    /**
     * The three gesture detectors exist only while an SMS is being read; each one's callback ends
     * the reading by calling stopSpeaking.
     */
    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;
    private OrientationDetector faceDownDetector;
    private ProximitySensor flipDetector;
    /**
     * Set only by onInit, which the engine calls back asynchronously; until then speakSms speaks
     * nothing and speakUtterance aborts.
     */
    private boolean engineReady = false;
    /**
     * True from the moment speakSms counts a message until unloadShakeListener clears it; the
     * gesture callbacks act only while it is true.
     */
    boolean speakingSms = false;
    /**
     * Static, so the value found by the most recently built instance holds for all of them; it
     * gates the lowered-ringer path in speakUtterance.
     */
    private static boolean hasTelephony = true;

    protected LoaderCallback listener;
    public TextToSpeech tts;
    public Context context;
    /**
     * Number of SMS utterances started but not yet finished; speakSms raises it, and stopSpeaking
     * or an aborted speakUtterance lowers it. The object also serves as the lock that speakSms and
     * stopSpeaking share, and TtsController.shutdown resets it to 0.
     */
    static final AtomicInteger pendingSmsCount = new AtomicInteger(0);

    @SuppressWarnings("deprecation")
    public SpeechAlertService(final Context context, final LoaderCallback l) {
        super(context);

        if (context != null) {
            this.context = context;
            listener = l;

            tts = new TextToSpeech(context, this);

            tts.setOnUtteranceCompletedListener(this);
            sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

            // Any failure while reading the feature flag, including the app instance being
            // unavailable, leaves the device treated as having no telephony.
            try {
                hasTelephony = MainApp.getInstance().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            } catch (Exception e) {
                hasTelephony = false;
            }
        } else {
            throw new IllegalArgumentException(
                    "null Context passed to TextToSpeech");
        }
    }

    /**
     * Undoes the volume changes that speakUtterance made on the lowered-ringer path: mute streams
     * are removed, volume is toggled back and stream levels are reset. Clearing the flag makes a
     * second call a no-op.
     */
    private synchronized void unloadSensors() {
        if (SpeechAlertService.quietTimeActive) {
            removeAllMuteStreams();
            AudioStreamVolume.toggleVolume(context, true);
            resetStreamVolume();
            SpeechAlertService.quietTimeActive = false;
        }
    }

    /**
     * Ends one SMS reading. With two messages pending, the first call drops the counter from 2 to
     * 1 and leaves the engine running; the second drops it to 0, stops the engine and releases the
     * detectors. Volumes are restored and the listener is told on every call.
     */
    public final void stopSpeaking() {

        removeSoloStream();

        synchronized(SpeechAlertService.pendingSmsCount) {

            // clear all utterance IDs from tts engine
            unsyncIncallVolume();

            // Only when no other message is still pending is the engine stopped, so a stop for one
            // message does not cut off the next one already queued.
            if (SpeechAlertService.pendingSmsCount.decrementAndGet() <= 0) {
                // clear the pending callers queue

                if (tts != null) {
                    try {
                        tts.stop();
                    } catch (RuntimeException e) {}
                }

                // clean up sensor listeners
                unloadShakeListener();

                // Clamps the counter back to 0, so extra stops that pushed it negative don't skew
                // later counts.
                SpeechAlertService.pendingSmsCount.set(0);
            }
        } // synchronized
        // Runs outside the lock and on every call, even while other messages remain pending.
        unloadSensors();

        // blank out the notification
        if (listener != null) {
            listener.onFinished();
        }

    }

    /**
     * Entry point for reading an SMS. Filters come first, then the message is counted and
     * re-scheduled, then the detectors are built, and finally speakUtterance speaks it under the
     * completion id that leads back to stopSpeaking.
     */
    public final void speakSms(final SmsItem sms) {
        final SharedPreferences preferences = CallerPrefs.getPreferences(context);
        // Items of type 7 skip the quiet-time, mute-widget and screen-off-only checks entirely.
        if (sms.type != 7) {
            if (preferences.getBoolean(context.getString(R.string.ENABLE_QUIET_TIME), false)) {

                if (StringUtils2
                        .isWithinQuietTime(preferences.getString(context.getString(R.string.QUIET_TIME_INTERVAL), "22:00;6:00"))) {
                    Logger.debug("Quiet time! Not speaking.");

                    // blank out the notification
                    if (listener != null) {
                        listener.onFinished();
                    }

                    return;
                }
            }

            if (preferences.getBoolean(context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false)) {
                Logger.info("Mute widget enabled! Not speaking.");

                // blank out the notification
                if (listener != null) {
                    listener.onFinished();
                }

                return;
            }

            if (preferences.getBoolean(context.getString(R.string.ENABLE_SCREEN_OFF_ONLY), false)) {
                if (ScreenState.isScreenOnAndUnlocked(context)) {
                    Logger.debug("Screen is on and we are in screen off only mode! Not processing messages...");

                    // blank out the notification
                    if (listener != null) {
                        // doVoiceReply is cleared only when a listener is set.
                        sms.doVoiceReply = false;
                        listener.onFinished();
                    }

                    return;
                }
            }
        }

        final String smsMsg = sms.sms;
        final int smsCount = sms.count;

        Logger.debug(String.format("speakSMS('%s', %d)", smsMsg, smsCount));

        // Holding the counter lock means a stopSpeaking call cannot change the count until this
        // message is counted and its detectors exist.
        synchronized (SpeechAlertService.pendingSmsCount) {
            if (engineReady) {

                // A count of 0 or less returns here without speaking, counting or notifying the
                // listener.
                if (smsCount <= 0) {
                    return;
                }

                // Repeats are handled by re-scheduling. A count of 3 schedules a copy with count
                // 2, marked repeated, after the configured delay, and this call still speaks the
                // message once now.
                if (smsCount > 1) {

                    int delay = 6;
                    try {
                        // A stored value that is not an integer falls back to the default of 6.
                        delay = Integer.parseInt(preferences.getString(
                                context.getString(R.string.READ_SMS_DELAY), "6"));
                    } catch (Exception e) {
                        delay = 6;
                    }

                    sms.setCount(smsCount - 1);
                    sms.repeated = true;

                    // reenqueue this,
                    SpeechScheduler.scheduleSms(context, sms, delay);
                }

                // A negative counter is raised to 0 first, so after the increment it reads exactly
                // 1 for this message.
                if (SpeechAlertService.pendingSmsCount.get() < 0) {
                    SpeechAlertService.pendingSmsCount.set(0);
                }

                speakingSms = true;
                SpeechAlertService.pendingSmsCount.incrementAndGet();

                if (engineReady) {
                    // Detectors are built only once per speaking session; unloadShakeListener
                    // nulls them to allow rebuilding.
                    if (shakeDetector == null && faceDownDetector == null && flipDetector == null) {
                        // load shake and/or face-down detectors into memory
                        int gestureMap = sms.type;

                        Logger.debug("loadShakeListener");

                        // A sensitivity of -1 turns the shake detector off for this item type; the
                        // proximity and face-down settings are checked separately.
                        int sensitivity = getIntSetting(gestureMap);
                        boolean stopSmsGesture = CallerPrefs.shouldMuteByProximity(context);
                        boolean stopOnFaceDown = CallerPrefs.isFacedownMuteWanted(context, gestureMap);

                        if (sensitivity != -1 || stopSmsGesture || stopOnFaceDown) {
                            if (sensorManager == null) {
                                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                            }

                            if (sensorManager != null) {
                                if (stopOnFaceDown) {
                                    faceDownDetector = new OrientationDetector(sensorManager,
                                            OrientationDetector.Side.TOP, true,
                                            new FaceDownCallback(this));
                                }

                                if (sensitivity != -1) {
                                    // The shake threshold comes from the sensitivity: 0 gives 0.25
                                    // and any other value gives sensitivity minus 0.5, so 3 gives
                                    // 2.5.
                                    double shakeThreshold = 0.25;
                                    if (sensitivity == 0) shakeThreshold = 0.25;
                                    else shakeThreshold = sensitivity - 0.5;

                                    shakeDetector = new ShakeDetector(sensorManager, shakeThreshold,
                                            new SmsShakeCallback(this));
                                }

                                if (stopSmsGesture) {
                                    flipDetector = new ProximitySensor(sensorManager, new FlipCallback(this));
                                }
                            }
                        }
                    } // no detectors yet

                    // speak message
                    speakUtterance(sms, "speaking-complete-utterance/sms-speaking-complete");
                }
            }
        } // synchronized

    }

    /**
     * Speaks one item under the given utterance id. For the two SMS ids, every early return lowers
     * pendingSmsCount, releases the detectors and notifies the listener, balancing the increment
     * in speakSms. For any other id, an early return leaves all of that untouched.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final synchronized void speakUtterance(final SmsItem sms,
            String utteranceId) {
        if (tts != null) {
            tts.setOnUtteranceCompletedListener(this);
        }

        // The engine is not ready: the SMS bookkeeping is undone here so the counter does not keep
        // a message that will never complete.
        if (!engineReady) {
            if (utteranceId.equals("sms-utterance")
                    || utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                SpeechAlertService.pendingSmsCount.decrementAndGet();

                // clean up sensor listeners
                unloadShakeListener();
                if (listener != null) {
                    listener.onFinished();
                }
            }

            return;
        }

        final SharedPreferences prefs = CallerPrefs.getPreferences(context);

        // speak 'message'
        final boolean onlyHeadset = isBluetoothEnabledFor(sms.type);
        final boolean lowerRing = prefs.getBoolean(
                context.getString(R.string.CALLER_LOWER_RINGER_VOLUME), false);
        final boolean quietTime = prefs.getBoolean(
                context.getString(R.string.ENABLE_QUIET_TIME), false);

        // Quiet time is checked again at speaking time, because speakSms can run much earlier for
        // re-scheduled repeats. Types for which ignoresQuietTime holds skip this check.
        if (!ignoresQuietTime(sms.type) && quietTime) {
            if (StringUtils2
                    .isWithinQuietTime(prefs.getString(
                            context.getString(R.string.QUIET_TIME_INTERVAL),
                            "22:00;6:00"))) {

                if (utteranceId.equals("sms-utterance") || utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                    SpeechAlertService.pendingSmsCount.decrementAndGet();

                    // clean up sensor listeners
                    unloadShakeListener();
                    if (listener != null) {
                        listener.onFinished();
                    }
                }

                Logger.debug("[2] Quiet time! Not speaking.");

                return;
            }
        }

        // The mute widget is also re-checked, so turning it on between scheduling and speaking
        // still silences the message.
        if (prefs.getBoolean(context.getString(R.string.ENABLE_MUTE_FROM_WIDGET),
                false)) {

            if (utteranceId.equals("sms-utterance") || utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                SpeechAlertService.pendingSmsCount.decrementAndGet();

                // clean up sensor listeners
                unloadShakeListener();
                if (listener != null) {
                    listener.onFinished();
                }
            }

            Logger.info("[2] Mute widget enabled! Not speaking.");
            return;
        }

        // The utterance id is what onUtteranceCompleted later switches on to decide the cleanup.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                utteranceId);

        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        boolean headSetPlugged = audioManager.isWiredHeadsetOn();
        Logger.debug(String.format("bt headset connected and audio being routed: %s",
                (HeadsetUtils.isBluetoothHeadsetConnected(context) || HeadsetUtils
                        .isBluetoothScoOn(context))));

        // Either a connected Bluetooth headset or an active SCO link counts as a Bluetooth route.
        boolean btConnected = HeadsetUtils.isBluetoothHeadsetConnected(context)
                || HeadsetUtils.isBluetoothScoOn(context);

        // With headset-only reading on for this type and neither a wired nor a Bluetooth route
        // present, nothing is spoken.
        if (onlyHeadset && !headSetPlugged && !btConnected) {
            Logger.debug("headset only and not plugged in");
            if (utteranceId.equals("sms-utterance") || utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {

                SpeechAlertService.pendingSmsCount.decrementAndGet();

                // clean up sensor listeners
                unloadShakeListener();
                if (listener != null) {
                    listener.onFinished();
                }
            }
            return;
        }

        // Starting stream, which the branches below may replace with the music or notification
        // stream.
        int streamType = selectVoiceStream(
                hasTelephony,
                utteranceId.equals("sms-utterance")
                || utteranceId.equals("speaking-complete-utterance/sms-speaking-complete"),
                SpeechAlertService.pendingSmsCount);

        if (!headSetPlugged && !btConnected) { // no headset

            Logger.debug("no headset connected to phone");

            // Ringer lowering applies only to ids other than the two SMS ids, outside a call, on a
            // device with telephony, and when the setting is on.
            if (lowerRing && audioManager.getMode() != AudioManager.MODE_IN_CALL
                    && !utteranceId.equals("sms-utterance")
                    && !utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")
                    && hasTelephony) { // only for incoming calls

                int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                // A ring volume of 0 or 1 skips the lowering, and because this is the matching
                // else-branch, no solo stream is added either.
                if (vol > 1) {
                    // Setting this flag is what makes the later unloadSensors call restore the
                    // volumes changed here.
                    SpeechAlertService.quietTimeActive = true;

                    boolean useMediaStream = StringUtils2.isMediaStreamForced(context)
                            || prefs.getBoolean(context.getString(R.string.STREAM_FORCE_MEDIA_STREAM), false);
                    if (!useMediaStream) {
                        syncStreamVolume(AudioManager.STREAM_MUSIC);
                    }

                    AudioStreamVolume.toggleVolume(context, false);
                    if (prefs.getBoolean(context
                            .getString(R.string.CALLER_ID_MUTE_RINGER), false)) {
                        muteRinger();
                    }

                    // Speech moves to the music stream whenever the ringer was lowered.
                    streamType = AudioManager.STREAM_MUSIC;
                }
            } else if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                addSoloStream(streamType);
            }

            // During a call, type 11 items are spoken at 0.75 engine volume.
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL
                    && sms.type == 11) {
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.75");
            }

            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(streamType));

            // A missing engine ends the reading through stopSpeaking, so counter and listener
            // cleanup still happen.
            if (tts == null) {
                stopSpeaking();
                return;
            }

        } else {
            // Headset branch. Outside a call, only a wired headset with ringer lowering on and an
            // item of type 11 lowers the ringer, and then speech moves to the notification stream.
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                if (headSetPlugged && lowerRing
                        && sms.type == 11) {

                    if (audioManager
                            .getStreamVolume(AudioManager.STREAM_RING) > 1) {
                        SpeechAlertService.quietTimeActive = true;

                        syncStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        AudioStreamVolume.toggleVolume(context, false);
                        if (prefs.getBoolean(context
                                .getString(R.string.CALLER_ID_MUTE_RINGER), false)) {
                            muteRinger();
                        }

                        streamType = AudioManager.STREAM_NOTIFICATION;
                    }
                } else if (sms.type != 12) {// do not change anything if this is a notification!
                    addSoloStream(streamType);
                }
            }

            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(streamType));

        } // hasHeadset

        // QUEUE_ADD appends to whatever is already queued, so several messages play in turn
        // instead of cutting each other off.
        tts.speak(sms.sms, TextToSpeech.QUEUE_ADD, params); // must be non-null

    }

    /**
     * Proximity callback: something near the sensor ends the reading, but only while an SMS is
     * being spoken.
     */
    final class FlipCallback implements ProximitySensor.ProximityListener {

        private SpeechAlertService service;

        @SuppressWarnings("hiding")
        public FlipCallback(final SpeechAlertService service) {
            this.service = service;
        }

        @Override
        public final void onNear() {
            if (service != null && service.speakingSms) {
                service.stopSpeaking();
            }

        }

    }

    /**
     * Face-down callback: reaching the watched side ends the reading while an SMS is spoken;
     * leaving it does nothing.
     */
    final class FaceDownCallback implements OrientationDetector.OrientationCallback {

        private SpeechAlertService service;

        @SuppressWarnings("hiding")
        public FaceDownCallback(final SpeechAlertService service) {
            this.service = service;
        }

        @Override
        public final void onSideLeft() {
        }

        @Override
        public final void onSideReached() {
            Logger.debug("FaceDownListener");

            if (service != null && service.speakingSms) {
                service.stopSpeaking();
            }

        }

    }

    /**
     * Shake callback: the start of a shake ends the reading while an SMS is spoken; the end of a
     * shake is only logged.
     */
    final class SmsShakeCallback implements ShakeDetector.ShakeListener {

        private SpeechAlertService service;

        @SuppressWarnings("hiding")
        public SmsShakeCallback(final SpeechAlertService service) {
            this.service = service;
        }

        @Override
        public final void onShakeStart() {
            Logger.debug("SMSShaker - shaking started callback");
            if (service != null && service.speakingSms) {
                service.stopSpeaking();
            }
        }

        @Override
        public final void onShakeStop() {
            Logger.debug("SMSShaker - shaking stopped callback");

        }

    }

    /**
     * Releases every gesture detector and clears speakingSms, so late sensor events are ignored
     * and the next speakSms builds fresh detectors.
     */
    final void unloadShakeListener() {
        Logger.debug("unloadShakeListener");

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        // The shake and proximity detectors are closed only if a sensor manager can be obtained,
        // but they are nulled either way.
        if (sensorManager != null) {
            if (shakeDetector != null) {
                shakeDetector.close();
            }

            if (flipDetector != null) {
                flipDetector.close();
            }
        }

        shakeDetector = null;
        flipDetector = null;

        // The face-down detector is closed whenever one exists, regardless of the sensor manager.
        if (faceDownDetector != null) {
            faceDownDetector.close();
            faceDownDetector = null;
        }

        speakingSms = false;
    }

    /**
     * Static, so it is shared by every instance; it is set only on the ringer-lowering paths of
     * speakUtterance and cleared by unloadSensors.
     */
    private static boolean quietTimeActive = false;

    @Override
    public final Context getContext() {
        return context;
    }

    /**
     * Always reports not in a call.
     */
    @Override
    public final boolean isInCall() {
        return false;
    }

    // Implements TextToSpeech.OnInitListener.
    @Override
    public final void onInit(final int status) {
        Logger.info("onInit" + status);

        // On failure an error screen is launched; NEW_TASK is needed because context may not be
        // an activity.
        if (status == TextToSpeech.SUCCESS) {
            engineReady = true;
            if (listener != null) {
                listener.onReady();
            }
        } else {
            engineReady = false;

            if (listener != null) {
                listener.onError();
            }

            // The title and description are passed to the error screen under these fixed extra
            // keys.
            final Intent i = new Intent(context, ErrorActivity.class);
            i.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_DESC",
                    context.getString(R.string.tts_error_description));
            i.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_TITLE",
                    context.getString(R.string.tts_error_title));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    // implements TextToSpeech.OnUtteranceCompletedListener
    @Override
    public final void onUtteranceCompleted(final String utteranceId) {
        Logger.info(String
                .format("utterance-original: %s", utteranceId));

        // Cleanup is chosen by the utterance id given to speakUtterance; ids not listed fall
        // straight through to removing the solo stream.
        switch (utteranceId) {
        case "speaking-complete-utterance/call-speaking-loop-complete":
            break;
        // Only restores the lowered volumes and does not touch pendingSmsCount.
        case "speaking-complete-utterance":
            unloadSensors();

            break;
        // With screen-off-only mode on, a screen that is now on and unlocked ends the reading at
        // once. The early return skips the final removeSoloStream, which stopSpeaking has already
        // done.
        case "sms-utterance":
            final SharedPreferences prefs = CallerPrefs.getPreferences(context);
            if (prefs.getBoolean(context
                    .getString(R.string.ENABLE_SCREEN_OFF_ONLY), false)) {
                if (ScreenState.isScreenOnAndUnlocked(context)) {
                    Logger.debug("Screen is on and we are in screen off only mode! Don't read this message anymore ...");

                    stopSpeaking();

                    return;
                }
            }

            break;
        // The normal end of an SMS reading, which runs the full stopSpeaking cleanup; the counter
        // is read only for logging.
        case "speaking-complete-utterance/sms-speaking-complete":
            stopSpeaking();

            int smsCount = SpeechAlertService.pendingSmsCount.get();

            Logger.debug(String.format("smsCount: %d", smsCount));

            break;
        }

        // Reached after every case except the early return above.
        removeSoloStream();
    }

}
