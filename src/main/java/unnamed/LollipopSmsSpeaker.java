/*
 * Reads SMS and caller text aloud through the platform TextToSpeech engine, gating each request on
 * preferences, headset state and call state. The constructor creates the engine, and onInit marks
 * it ready. speak applies the quiet time, mute widget and screen-off-only checks. speakSMS then
 * schedules repeats, counts the utterance in the shared pendingUtterances counter and arms the
 * shake, face-down and proximity detectors. speakUtterance picks a stream and a language and
 * queues the text. Engine progress goes to handleDone, and the final utterance id leads to
 * finishSpeaking. That method decrements the counter, stops the engine and releases sensors once
 * the count hits zero, then restores the ringer and notifies the callback.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.ErrorActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopSmsSpeaker extends ContextTask implements TextToSpeech.OnInitListener {
    /**
     * Counts utterances queued across all instances and also serves as the lock for that
     * bookkeeping. speakSMS increments it, and finishSpeaking and the abort paths in
     * speakUtterance decrement it. finishSpeaking resets it to 0 when it reaches zero or below,
     * and speakSMS resets it when it is negative.
     */
    static final AtomicInteger pendingUtterances = new AtomicInteger(0);
    /**
     * Static, so a ringer change made by one instance is undone by whichever restoreRinger call
     * comes next. restoreRinger acts only while this flag is set.
     */
    private static boolean ringerMuted;

    public TextToSpeech tts;
    protected LoaderCallback callback;

    /**
     * Static and rewritten by each constructor. It stays true unless the feature check says
     * otherwise or throws.
     */
    private static boolean hasTelephony = true;
    private ShakeDetector shakeDetector;
    private OrientationDetector faceDownDetector;
    private ProximitySensor flipDetector;
    private SensorManager sensorManager;

    /**
     * Set only from onInit. Until the engine reports success, speakSMS queues nothing and
     * speakUtterance takes its abort path.
     */
    private boolean ready = false;
    public Context context;
    /**
     * True from the moment speakSMS counts an utterance until unloadShakeListener runs. The sensor
     * listeners ignore events while it is false, so a shake or flip after speaking has ended does
     * not call finishSpeaking again.
     */
    boolean sensorsActive = false;

    public LollipopSmsSpeaker(Context context, LoaderCallback callback, String engineId) {
        super(context);

        // The null check comes after super(context) because the superclass call must be the first
        // statement.
        if (context == null) {
            throw new IllegalArgumentException("null Context passed to TextToSpeech");
        }

        this.context = context;
        this.callback = callback;

        // without an engine id the default TTS engine is used
        tts = StringUtils2.isEmpty(engineId) ?
                new TextToSpeech(context, this) :
                new TextToSpeech(context, this, engineId);


        // Routes engine progress to logStart, handleDone and handleError. speakUtterance installs
        // an equivalent listener again before every utterance.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public final void onStart(String utteranceId) {
                LollipopSmsSpeaker.logStart(utteranceId);
            }

            @Override
            public final void onDone(String utteranceId) {
                LollipopSmsSpeaker.this.handleDone(utteranceId);
            }

            @Override
            public final void onError(String utteranceId) {
                LollipopSmsSpeaker.this.handleError(utteranceId);
            }
        });

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // The result feeds selectVoiceStream. Any failure in the lookup counts as a device without
        // telephony.
        try {
            // test for a telephony api feature to determine whether this device
            // has a telephony capability.
            final PackageManager packageManager = MainApp.getInstance().getPackageManager();
            hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        } catch (final Exception e) {
            hasTelephony = false; // set default value to false
        }
    }

    public static void logStart(String paramString) {
        Logger.debug(String.format("onStart(%s)", paramString));
    }

    /**
     * Finishes speaking when the orientation detector reports that the watched side was reached,
     * but only while sensors are active.
     */
    final class FaceDownListener implements OrientationDetector.OrientationCallback {
        private LollipopSmsSpeaker speaker;

        public FaceDownListener(LollipopSmsSpeaker smsSpeaker) {
            this.speaker = smsSpeaker;
        }

        @Override
        public void onSideReached() {
            Logger.info("FaceDownListener");
            if (speaker == null || (!speaker.sensorsActive)) {
                return;
            }
            speaker.finishSpeaking();
        }

        @Override
        public void onSideLeft() {
        }
    }

    /**
     * Finishes speaking when the proximity sensor reports something near, but only while sensors
     * are active.
     */
    final class FlipListener implements ProximitySensor.ProximityListener {
        private LollipopSmsSpeaker speaker;

        public FlipListener(LollipopSmsSpeaker smsSpeaker) {
            this.speaker = smsSpeaker;
        }

        @Override
        public final void onNear() {
            if (speaker == null || !speaker.sensorsActive) {
                return;
            }
            speaker.finishSpeaking();
        }
    }

    /**
     * Finishes speaking as soon as a shake starts, while sensors are active. The end of a shake is
     * only logged.
     */
    final class ShakeListener implements ShakeDetector.ShakeListener {
        private LollipopSmsSpeaker speaker;

        public ShakeListener(LollipopSmsSpeaker smsSpeaker) {
            this.speaker = smsSpeaker;
        }

        @Override
        public final void onShakeStart() {
            Logger.info("SMSShaker - shaking started callback");
            if (speaker == null || !speaker.sensorsActive) {
                return;
            }
            speaker.finishSpeaking();
        }

        @Override
        public final void onShakeStop() {
            Logger.info("SMSShaker - shaking stopped callback");
        }
    }

    /**
     * Undoes the ringer changes made for caller speech, once per muting. It resets stream volume,
     * turns volume back on through AudioStreamVolume, removes mute streams and clears the flag.
     */
    private synchronized void restoreRinger() {
        if (ringerMuted) {
            resetStreamVolume();
            AudioStreamVolume.toggleVolume(context, true);
            removeAllMuteStreams();
            ringerMuted = false;
        }
    }

    /**
     * Called when a final utterance ends (also on error) or when a sensor stops speech. Under the
     * counter lock it decrements once. Only when the count reaches zero or below does it stop the
     * engine, release sensors and clamp the count to 0. Example: two queued messages give a count
     * of 2. The first completion leaves 1 and speech goes on; the second gives 0 and everything
     * stops. The ringer restore and callback.onFinished run on every call, whatever the count.
     */
    public final void finishSpeaking() {
        removeSoloStream();

        synchronized (pendingUtterances) {
            unsyncIncallVolume();

            if (pendingUtterances.decrementAndGet() <= 0) {
                if (tts != null) {
                    try {
                        // Any RuntimeException from stop is ignored, so sensor release and the
                        // counter reset still happen.
                        tts.stop();
                    } catch (RuntimeException e) {
                    }
                }

                unloadShakeListener();

                // ensure that pending utterances don't go into negative
                pendingUtterances.set(0);
            }
        }

        restoreRinger();

        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Checks whether need to speak an SMS message. Uses the following logic:
     * <ul>
     *      <li>If quiet time is on, abort.</li>
     *      <li>If mute widget is on, abort.</li>
     *      <li>If the screen is on in screen off only mode, abort.</li>
     *      <li>If TTS is not ready, abort.</li>
     *      <li>If no repetitions are left, abort.</li>
     * </ul>
     *
     * @param smsItem <code>SmsItem</code> containing all detailed needed to determine whether to speak or not.
     */
    public final void speak(SmsItem smsItem) {
        // Each check below ends the request by calling onFinished without touching
        // pendingUtterances, because nothing has been counted yet.
        final SharedPreferences prefs = CallerPrefs.getPreferences(context);

        // type 7 skips the quiet time, mute widget and screen checks
        if (smsItem.type != 7) {
            // check if quiet time is wanted
            final boolean isQuietTime = prefs.getBoolean(context.getString(R.string.ENABLE_QUIET_TIME), false);
            // Without a stored interval, the window defaults to 22:00 to 6:00.
            if (isQuietTime &&
                    StringUtils2.isWithinQuietTime(prefs.getString(context.getString(R.string.QUIET_TIME_INTERVAL), "22:00;6:00"))) {
                Logger.info("Quiet time! Not speaking.");
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }

            // check if the mute widget is on
            final boolean isMuteWidgetOn = prefs.getBoolean(context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false);
            if (isMuteWidgetOn) {
                Logger.debug("Mute widget enabled! Not speaking.");
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }

            // check if screen on only was selected
            final boolean screenOnly = prefs.getBoolean(context.getString(R.string.ENABLE_SCREEN_OFF_ONLY), false);
            // doVoiceReply is cleared only when a callback is present, inside the same branch that
            // notifies it.
            if (screenOnly && ScreenState.isScreenOnAndUnlocked(context)) {
                Logger.info("Screen is on and we are in screen off only mode! Not processing messages...");
                if (callback != null) {
                    smsItem.doVoiceReply = false;
                    callback.onFinished();
                }
                return;
            }
        }

        // Reached directly for type 7, or when no check stopped the request.
        speakSMS(smsItem, prefs);
    }

    private void speakSMS(SmsItem smsItem, SharedPreferences prefs) {
        final String message = smsItem.sms;
        final int repeatCounter = smsItem.count;
        Logger.info(String.format("speakSMS('%s', %d)", message, repeatCounter));

        // Holding the counter lock keeps the ready check, repeat scheduling and increment
        // consistent with finishSpeaking's decrement.
        synchronized (pendingUtterances) {
            // When the engine is not ready, or no repetitions are left, this returns without
            // counting anything or notifying the callback.
            if (!ready) { // are we ready?
                return;
            }

            if (repeatCounter <= 0) {
                return;
            }

            // Repeats are chained: the item is rescheduled with its count lowered by one. Example:
            // count 3 speaks now and schedules count 2 in 6 seconds; that one speaks and schedules
            // count 1, which speaks without rescheduling. The delay preference defaults to 6 and
            // stays 6 if it does not parse.
            if (repeatCounter > 1) {
                int delay = 6;
                try {
                    delay = Integer.parseInt(prefs.getString(context.getString(R.string.READ_SMS_DELAY), "6"));
                } catch (Exception e) {
                }

                // force the re-read after x seconds
                smsItem.setCount(repeatCounter - 1);
                // Set before scheduleSms serializes the item, so the scheduled copy carries the
                // repeated flag and the lowered count.
                smsItem.repeated = true;
                SpeechScheduler.scheduleSms(context, smsItem, delay);
            }

            // Resets a count driven negative by earlier abort paths before this utterance is
            // added.
            if (pendingUtterances.get() < 0) {
                pendingUtterances.set(0); // reset count to 0
            }

            sensorsActive = true;
            pendingUtterances.incrementAndGet();

            if (ready) {
                // Detectors are loaded once per run. While any detector from an earlier message
                // still exists, the existing ones are reused.
                if (shakeDetector == null && faceDownDetector == null && flipDetector == null) {
                    loadShakeListener(smsItem.type);
                }

                // This id marks the final utterance, so its completion in handleDone calls
                // finishSpeaking and balances the increment above.
                speakUtterance(smsItem, "speaking-complete-utterance/sms-speaking-complete");
            }
        }
    }

    @Override
    public final synchronized void speakUtterance(SmsItem smsItem, String utteranceId) {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public final void onStart(String utteranceId) {
                    LollipopSmsSpeaker.logStart(utteranceId);
                }

                @Override
                public final void onDone(String utteranceId) {
                    LollipopSmsSpeaker.this.handleDone(utteranceId);
                }

                @Override
                public final void onError(String utteranceId) {
                    LollipopSmsSpeaker.this.handleError(utteranceId);
                }
            });
        }

        if (!ready) {
            if (utteranceId.equals("sms-utterance") ||
                    utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                pendingUtterances.decrementAndGet();
                unloadShakeListener();

                if (callback != null) {
                    callback.onFinished();
                }
            }

            return;
        }

        final SharedPreferences prefs = CallerPrefs.getPreferences(context);
        // When true, the message is dropped below unless a wired or Bluetooth headset is in use.
        final boolean isHfpBlock = isBluetoothEnabledFor(smsItem.type);
        final boolean callerLowerRingerVolume = prefs.getBoolean(context.getString(R.string.CALLER_LOWER_RINGER_VOLUME), false);

        final boolean enableQuietTime = prefs.getBoolean(context.getString(R.string.ENABLE_QUIET_TIME), false);
        if (!ignoresQuietTime(smsItem.type) &&
                enableQuietTime &&
                StringUtils2.isWithinQuietTime(prefs.getString(context.getString(R.string.QUIET_TIME_INTERVAL), "22:00;6:00"))) {
            if (utteranceId.equals("sms-utterance") ||
                    utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                pendingUtterances.decrementAndGet();
                unloadShakeListener();

                if (callback != null) {
                    callback.onFinished();
                }
            }
            Logger.info("[2] Quiet time! Not speaking.");
            return;
        }

        boolean isMuteWidgetOn = prefs.getBoolean(context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false);
        if (isMuteWidgetOn && !ignoresQuietTime(smsItem.type)) {
            if (utteranceId.equals("sms-utterance") ||
                    utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                pendingUtterances.decrementAndGet();
                unloadShakeListener();

                if (callback != null) {
                    callback.onFinished();
                }
            }
            Logger.debug("[2] Mute widget enabled! Not speaking.");
            return;
        }

        // The utterance id in the bundle is the value the progress listener receives. Volume 1 is
        // full scale.
        final Bundle ttsBundle = new Bundle();
        ttsBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        ttsBundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);

        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A wired headset and Bluetooth A2DP or SCO are tracked separately. Either one sends
        // control to the headset branch.
        final boolean isAudioRouted = am.isWiredHeadsetOn();
        final boolean isBluetoothA2dpOn = HeadsetUtils.isBluetoothA2dpOn(context) || HeadsetUtils.isBluetoothScoOn(context);
        Logger.info(String.format("A2DP headset connected and audio being routed: %s", isBluetoothA2dpOn));

        // from here the code processing happens depending upon whether headset only was selected
        if (isHfpBlock && !isAudioRouted && !isBluetoothA2dpOn) {
            /* headset required but you are not using it, and you got this far so ... ignore */
            Logger.info("headset only and not plugged in");
            if (utteranceId.equals("sms-utterance") ||
                    utteranceId.equals("speaking-complete-utterance/sms-speaking-complete")) {
                pendingUtterances.decrementAndGet();
                unloadShakeListener();

                if (callback != null) {
                    callback.onFinished();
                }
            }
            return;
        }

        // finalRequest and the shared counter go to selectVoiceStream for the initial stream
        // choice. The branches below may replace that choice.
        boolean finalRequest = utteranceId.equals("sms-utterance") ||
                utteranceId.equals("speaking-complete-utterance/sms-speaking-complete");
        int streamType = selectVoiceStream(hasTelephony, finalRequest, pendingUtterances);
        if (!isAudioRouted && !isBluetoothA2dpOn) {
            Logger.info("no headset connected to phone");
            // During a call, the chosen stream is kept and no volume changes are made.
            if (am.getMode() != AudioManager.MODE_IN_CALL) {
                // For caller speech (type 11) with the lower-ringer preference on and a ringer
                // volume above 1, speech moves to the music stream. Volume is turned off through
                // AudioStreamVolume and the ringer may be muted. ringerMuted lets restoreRinger
                // undo all of this later. With a ringer volume of 0 or 1, nothing changes and no
                // solo stream is added either, because the else branch is not taken.
                if (callerLowerRingerVolume && smsItem.type == 11) {
                    int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                    if (ringVolume > 1) {
                        ringerMuted = true;

                        // The music stream volume is synced only when neither StringUtils2 nor the
                        // preference forces the media stream.
                        boolean forceMediaStream = StringUtils2.isMediaStreamForced(context);
                        if (!forceMediaStream) {
                            forceMediaStream = prefs.getBoolean(context.getString(R.string.STREAM_FORCE_MEDIA_STREAM), false);
                        }
                        if (!forceMediaStream) {
                            syncStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        streamType = AudioManager.STREAM_MUSIC;
                        AudioStreamVolume.toggleVolume(context, false);

                        final boolean callerVolumeMute = prefs.getBoolean(context.getString(R.string.CALLER_ID_MUTE_RINGER), false);
                        if (callerVolumeMute) {
                            muteRinger();
                        }
                    }
                } else {
                    addSoloStream(streamType);
                }
            }


            ttsBundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
            // Without an engine, finishSpeaking still balances the count taken in speakSMS.
            if (tts == null) {
                finishSpeaking();
                return;
            }
        } else { // headset connected to phone and being used
            // With a headset, the caller path needs a wired headset and uses the notification
            // stream. Type 12 skips the solo stream.
            if (am.getMode() != AudioManager.MODE_IN_CALL) {
                if (isAudioRouted && callerLowerRingerVolume && smsItem.type == 11) {
                    int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                    if (ringVolume > 1) {
                        ringerMuted = true;

                        streamType = AudioManager.STREAM_NOTIFICATION;
                        syncStreamVolume(streamType);
                        AudioStreamVolume.toggleVolume(context, false);

                        final boolean callerVolumeMute = prefs.getBoolean(context.getString(R.string.CALLER_ID_MUTE_RINGER), false);
                        if (callerVolumeMute) {
                            muteRinger();
                        }
                    }
                } else if (smsItem.type != 12) {
                    addSoloStream(streamType);
                }
            }

            // For Bluetooth output outside a call, a RingtoneManager set to stop the previous
            // ringtone is created when isPrefixOf matches the speaking-complete-utterance prefix
            // against the id.
            if (isBluetoothA2dpOn && StringUtils2.isPrefixOf("speaking-complete-utterance", utteranceId)
                    && am.getMode() != AudioManager.MODE_IN_CALL) {
                final RingtoneManager rm = new RingtoneManager(context);
                rm.setStopPreviousRingtone(true);
            }

            Logger.info(String.format("%s:%d->%d", AudioStreamVolume.streamName(streamType),
                    streamType, am.getStreamVolume(streamType)));
            ttsBundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
        }

        // confirm that the current language preference is valid
        Logger.info(tts.getLanguage() + " " +
                tts.getDefaultEngine() + " " +
                tts.isLanguageAvailable(tts.getLanguage()) + " " +
                tts.getDefaultLanguage());

        // switch to the default language when the current one is unavailable
        // or only differs from the default in its country
        boolean swapLanguage = !isLanguageAvailable(tts.getLanguage());
        // Example: current en_GB and default en_US share the language but differ in country, so
        // the engine switches to en_US. en_US against en_US keeps the current language.
        if (!swapLanguage) {
            final Locale currentLang = tts.getLanguage();
            final Locale preferredLang = tts.getDefaultLanguage();
            swapLanguage = currentLang != null && preferredLang != null
                    && StringUtils2.equals(currentLang.getLanguage(), preferredLang.getLanguage())
                    && !StringUtils2.equals(currentLang.getCountry(), preferredLang.getCountry());
        }
        if (swapLanguage) {
            final Locale defaultLang = tts.getDefaultLanguage();
            if (defaultLang != null) {
                Logger.info("swap: " + tts.setLanguage(defaultLang));
            }
        }

        // The reduced volume applies only to caller speech (type 11) during a call.
        boolean isCall = ((am.getMode() == AudioManager.MODE_IN_CALL) && (smsItem.type == 11));
        if (isCall) {
            // speak at a lower volume while in a call
            ttsBundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.75f);
        }
        // QUEUE_ADD appends behind speech already queued instead of interrupting it, so repeats
        // and back-to-back messages play in order.
        tts.speak(smsItem.sms, TextToSpeech.QUEUE_ADD, ttsBundle, utteranceId);
    }

    /**
     * Missing data and unsupported both count as unavailable, while country-level and
     * variant-level matches pass. A null locale or a null engine gives false.
     */
    public final boolean isLanguageAvailable(Locale locale) {
        if (locale != null && tts != null) {
            final int result = tts.isLanguageAvailable(locale);
            return result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        } else {
            return false;
        }
    }

    /**
     * Arms only the detectors the settings ask for on this message type. A sensitivity of -1
     * disables shake detection, and when all three are off nothing is created.
     */
    private void loadShakeListener(final int smsType) {
        Logger.info("loadShakeListener");

        final int sensitivity = getIntSetting(smsType);
        final boolean muteWhenInPocket = CallerPrefs.shouldMuteByProximity(context);
        final boolean muteFacedown = CallerPrefs.isFacedownMuteWanted(context, smsType);
        if (sensitivity == -1 && !muteWhenInPocket && !muteFacedown) {
            return;
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager == null) {
            return;
        }

        if (muteFacedown) {
            faceDownDetector = new OrientationDetector(sensorManager, OrientationDetector.Side.TOP, true,
                    new FaceDownListener(this));
        }

        if (sensitivity != -1) {
            // Sensitivity maps to a shake threshold: 0 gives 0.25, and any other value is lowered
            // by 0.5, so 3 gives 2.5.
            final double level = (sensitivity == 0) ? 0.25 : (sensitivity - 0.5);
            shakeDetector = new ShakeDetector(sensorManager, level, new ShakeListener(this));
        }

        if (muteWhenInPocket) {
            flipDetector = new ProximitySensor(sensorManager, new FlipListener(this));
        }
    }

    /**
     * Shake and proximity detectors are closed only if a sensor manager can be obtained; the
     * face-down detector is closed whenever it exists. All three references are dropped, so
     * speakSMS loads fresh detectors next time, and sensorsActive is cleared.
     */
    final void unloadShakeListener() {
        Logger.info("unloadShakeListener");

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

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
        if (faceDownDetector != null) {
            faceDownDetector.close();
            faceDownDetector = null;
        }

        sensorsActive = false;
    }

    /**
     * Dispatches engine completion by utterance id. The final SMS id finishes speaking, and
     * speaking-complete-utterance only restores the ringer. The call loop id does nothing extra.
     * sms-utterance finishes early and returns when screen-off-only mode is on and the screen is
     * on and unlocked. Every other path ends in removeSoloStream, including the path after
     * finishSpeaking, which already called it.
     */
    public final void handleDone(String utteranceId) {
        Logger.debug(String.format("onDone(%s)", utteranceId));
        switch (utteranceId) {
            case "speaking-complete-utterance/sms-speaking-complete":
                finishSpeaking();

                break;
            case "speaking-complete-utterance":
                restoreRinger();

                break;
            case "speaking-complete-utterance/call-speaking-loop-complete":
                break;
            case "sms-utterance":
                final SharedPreferences prefs = CallerPrefs.getPreferences(context);
                final boolean screenOnly = prefs.getBoolean(context.getString(R.string.ENABLE_SCREEN_OFF_ONLY), false);

                if (screenOnly && ScreenState.isScreenOnAndUnlocked(context)) {
                    finishSpeaking();

                    return;
                }
        }

        removeSoloStream();
    }

    @Override
    public final Context getContext() {
        return context;
    }

    /**
     * Errors are handled like completion, so the counter, sensors and ringer are still cleaned up.
     */
    public final void handleError(String utteranceId) {
        Logger.error(String.format("onError(%s)!", utteranceId));
        handleDone(utteranceId);
    }

    /**
     * Reports true regardless of the current audio mode.
     */
    @Override
    public final boolean isInCall() {
        return true;
    }

    /**
     * Maps each engine's package name to its display label, skipping null entries and empty names.
     * The loop ends when the iterator runs out, and a repeated name keeps the last label.
     */
    public final Map<String, String> getEngineNames() {
        final HashMap<String, String> engines = new HashMap<String, String>();
        List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();
        Iterator<TextToSpeech.EngineInfo> iterator = engineInfoList.iterator();
        do {
            if (!iterator.hasNext()) {
                return engines;
            }

            TextToSpeech.EngineInfo info = iterator.next();
            if (info != null &&
                    !StringUtils2.isEmpty(info.name)) {
                engines.put(info.name, info.label);
            }
        } while (true);
    }

    @Override
    public final void onInit(int paramInt) {
        Logger.debug("onInit" + paramInt);
        if (paramInt == TextToSpeech.SUCCESS) {
            ready = true;

            if (callback != null) {
                callback.onReady();
            }
        } else {
            ready = false;

            if (callback != null) {
                callback.onError();
            }

            Intent intent = new Intent(context, ErrorActivity.class);
            intent.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_DESC", context.getString(R.string.tts_error_description));
            intent.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_TITLE", context.getString(R.string.tts_error_title));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
