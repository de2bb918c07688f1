/*
 * Reacts to voicemail waiting-indicator changes by announcing pending voicemail. It either plays a
 * chosen ringtone or broadcasts a serialized SmsItem for voice readout.
 * onMessageWaitingIndicatorChanged applies the enable and headset-only gates, then posts or
 * cancels message 1 on the handler. The handler does the notification and, if looping is on,
 * re-posts message 1 after the configured number of minutes. The reminder therefore repeats until
 * the indicator clears or a gate cancels it. The context field is filled lazily and is shared by
 * both paths.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;

import java.io.IOException;

public final class VoicemailIndicatorListener extends PhoneStateListener {

    /**
     * Only assigned by ensureContext, which both the callback and the message-1 handler call
     * before using it.
     */
    private Context context;

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the listener. Message 1 drives the notification loop, and any other what
     * value is ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every preference is read fresh on each message 1, so a change takes effect on the
            // next tick.
            switch (msg.what) {
                case 1:
                    ensureContext();
                    SharedPreferences prefs = CallerPrefs.getPreferences(context);

        /*
         * QUIET TIME?
         */
                    boolean isEnabledQuietTime = prefs.getBoolean(context.getString(R.string.ENABLE_QUIET_TIME), false);
                    // Stays false when quiet time is disabled, so the notification runs in that
                    // case.
                    boolean inQuietTime = false;
                    if (isEnabledQuietTime) {

                        /*
						 * no notification while quiet time applies; the loop
						 * below is still scheduled
						 */
                        String quietTimeInterval = prefs.getString(context.getString(R.string.QUIET_TIME_INTERVAL), "22:00;6:00");
                        // The default string holds a start and an end time separated by a
                        // semicolon; deciding whether now falls inside it is left to
                        // isWithinQuietTime.
                        inQuietTime = StringUtils2.isWithinQuietTime(quietTimeInterval);
                    }

                    if (!inQuietTime) {
                        // Ringtone and voice are exclusive: with the ringtone preference on and an
                        // empty URI, nothing plays and there is no voice fallback.
                        boolean doRing = prefs.getBoolean(context.getResources().getString(R.string.VOICEMAIL_USE_RINGTONE), false);

                        if (doRing) {
                            Logger.info("mwi - do ringtone notification");

                            String ringtoneUri = prefs.getString(context.getResources().getString(R.string.VOICEMAIL_RINGTONE_URI), "");
                            if (ringtoneUri != null && !StringUtils2.isEmpty(ringtoneUri)) {
                                Context c = context;
                                Uri uri = Uri.parse(ringtoneUri);
                                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                                // No ringtone plays during a ringing or active call, but the loop
                                // below still re-posts, so it is tried again on the next tick.
                                if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                                    Logger.debug("Ringtone notification ignored because call state is not idle.");
                                } else if (uri != null) {
                                    // The player is released by the completion listener after
                                    // playback, by the else branch when the notification stream is
                                    // muted, or by the matching catch when setup fails.
                                    final MediaPlayer mp = new MediaPlayer();
                                    try {
                                        mp.setDataSource(c, uri);
                                        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
                                        // A notification volume of 0 means the stream is silent,
                                        // so nothing is played.
                                        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                                            // The stream type must be set before prepare for it to
                                            // take effect.
                                            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                            mp.setLooping(false);
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                /**
                                                 * {@inheritDoc}
                                                 */
                                                @Override
                                                public void onCompletion(MediaPlayer player) {
                                                    // Stop then release frees the player once playback
                                                    // ends; the only reference to it is the one passed
                                                    // in here.
                                                    player.stop();
                                                    player.release();
                                                }
                                            });
                                            // prepare is synchronous and can block the handler's
                                            // thread while the URI is opened.
                                            mp.prepare();
                                            mp.start();
                                        } else {
                                            mp.release();   // not played, so never completes
                                        }
                                    } catch (IllegalArgumentException e) {
                                        Logger.error("1. problem preparing ringtone notification: ", e);
                                        mp.release();
                                    } catch (SecurityException e) {
                                        Logger.error("2. problem preparing ringtone notification: ", e);
                                        mp.release();
                                    } catch (IllegalStateException e) {
                                        Logger.error("3. problem preparing ringtone notification: ", e);
                                        mp.release();
                                    } catch (IOException e) {
                                        Logger.error("4. problem preparing ringtone notification: ", e);
                                        mp.release();
                                    }
                                }
                            }
                        } else {
                            Logger.info("mwi - do voice notification");

                            String whatToSay = prefs.getString(context.getResources().getString(R.string.VOICEMAIL_VOICEMAIL_WHAT_TO_SAY), "");
                            // Missing or empty text falls back to the default voicemail phrase
                            // resource.
                            if (whatToSay == null || StringUtils2.isEmpty(whatToSay)) {
                                whatToSay = context.getResources().getString(R.string.voicemail_default_what_to_say);
                            }

                            /*
							 * notify the user there is a voicemail - send a
							 * serialized item via broadcast
							 */
                            SmsItem item = new SmsItem(whatToSay, 1);
                            // Type 5 is set before serialization; the item travels as a string in
                            // the sms_item_string extra of the VOICEMAIL broadcast.
                            item.type = 5;

                            Intent intent = new Intent();
                            intent.setAction("belvevan.blogspot.com.receivers.VOICEMAIL");
                            intent.putExtra("sms_item_string", ObjectSerializer.serialize(item));
                            context.sendBroadcast(intent);
                        }
                    }

                    /* repeat loop? */
                    if (prefs.getBoolean(context.getResources().getString(R.string.VOICEMAIL_DO_LOOP), false)) {
                        Logger.info("mwi - do loop");

                        // Any queued message 1 is removed before re-posting, so at most one
                        // delayed repeat is pending, even if the indicator callback also posted
                        // one.
                        handler.removeMessages(1);
                        int loopInterval = 10;
                        try {
                            // The frequency preference is a string in minutes; a non-numeric value
                            // falls back to 10. For example, "15" gives 15 × 60 × 1000 = 900000
                            // ms.
                            loopInterval = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.VOICEMAIL_LOOP_FREQUENCY), "10"));
                        } catch (NumberFormatException e) {
                            loopInterval = 10;
                        }
                        // Zero or a negative value turns off the repeat without error, after the
                        // pending one has already been removed above.
                        if (loopInterval > 0) {
                            handler.sendMessageDelayed(handler.obtainMessage(1), loopInterval * 60 * 1000);
                        }
                    }

                    break;

                default:
                    /* nothing */
            }
        }
    };

    /**
     * Fills the field only while it is null; once a non-null context is stored, later calls keep
     * it.
     */
    private void ensureContext() {
        if (context == null) {
            context = MainApp.getAppContext();
        }
    }

    /**
     * @param mwi true if there are pending voicemails
     * @see android.telephony.PhoneStateListener#onMessageWaitingIndicatorChanged(boolean)
     */
    @Override
    public void onMessageWaitingIndicatorChanged(boolean mwi) {
        ensureContext();

        Logger.info(String.format("pending voicemail? %s", mwi));
        final SharedPreferences prefs = CallerPrefs.getPreferences(context);
        final boolean isEnabledVoicemail = prefs.getBoolean(context.getString(R.string.VOICEMAIL_ENABLE), false);

        if (!isEnabledVoicemail) {
            return;
        }

        // The handler field is public and can be replaced, so it is checked before use.
        if (handler == null) {
            Logger.verbose("Message waiting indictor handler is null!");
            return;
        }

        boolean isHeadsetPlugged = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        // Same headset-only gate as for SMS. Here it also cancels any queued repeat, so a running
        // loop stops when this callback fires with no headset present.
        if (prefs.getBoolean(context.getString(R.string.BLUETOOTH_MWI), false) && !isHeadsetPlugged && !HeadsetUtils.isBluetoothA2dpOn(context) && !HeadsetUtils.isCarBluetoothEnabled(context)) {
            Logger.info("Headset only and no headset connected (MWI)");
            if (handler != null) {
                handler.removeMessages(1);
            }
            return;
        }

        // A true indicator posts message 1 at once, starting the notify-and-repeat loop; false
        // cancels any pending repeat.
        if (mwi) {
            if (prefs.getBoolean(context.getResources().getString(R.string.VOICEMAIL_ENABLE), false)) {
                // Posting does not remove an already queued delayed message 1, but the handler
                // removes it itself before re-posting.
                handler.sendEmptyMessage(1);
            } else {
                handler.removeMessages(1);
            }
        } else {
            handler.removeMessages(1);
        }
    }
}
