/*
 * Handles an incoming SMS broadcast by rebuilding the messages from the intent's raw PDUs and
 * handing them to a background task. The task also gets a partial wake lock. Handling stops early
 * in three cases: the headset-only preference is set but no wired, A2DP or car Bluetooth audio is
 * present; reading SMS is disabled; or a call is not idle and queueing during calls is off.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;

public final class IncomingSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null) {
            return;
        }
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        final SharedPreferences prefs = CallerPrefs.getPreferences(context);

        boolean isHeadsetPlugged = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        // The message is dropped only when all three audio routes are absent; any one of them
        // being present lets it through.
        if (prefs.getBoolean(context.getString(R.string.BLUETOOTH_SMS), false) && !isHeadsetPlugged && !HeadsetUtils.isBluetoothA2dpOn(context) && !HeadsetUtils.isCarBluetoothEnabled(context)) {
            Logger.info("Headset only and no headset connected (SMS)");
            return;
        }

        boolean isSpeakSmsEnabled = prefs.getBoolean(context.getString(R.string.READ_SMS), false);
        if (isSpeakSmsEnabled) {
            /*
			 * skip the message during an active call unless queueing while on a call is enabled
			 */
            boolean canReadWhileOnCall = prefs.getBoolean(context.getResources().getString(R.string.SMS_DO_QUEUE_WHILE_ON_CALL), true);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The queue-while-on-call preference defaults to true, so unless the user turned it
            // off, a ringing or off-hook state does not stop the message.
            if (!canReadWhileOnCall && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return;
            }

            // Each PDU is one part of the message; a long SMS arrives as several PDUs, giving
            // several SmsMessage entries in the same order.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            // The wake lock is acquired here and passed to the task, and the application context
            // is passed instead of the receiver's context.
            new SmsReceiverTask(messages, MainApp.getAppContext(), WakeLockUtil.acquireWakeLock(context, "SMSTask", PowerManager.PARTIAL_WAKE_LOCK, false)).start();
        }
    }
}
