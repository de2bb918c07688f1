package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Starts one SmsWorker thread for each message carried by an incoming SMS broadcast.
 */
public class SMSReceiver extends BroadcastReceiver {
	BlockingQueue queue;

	public SMSReceiver(BlockingQueue blockingQueue) {
		queue = blockingQueue;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The preferences, resources and telephony service all need the context.
		if(null == context) {
			return;
		}
		
		SharedPreferences settings = context.getSharedPreferences("Preferences-EnhancedCallerID", 0);
		boolean isShorthandEnabled = 
			settings.getBoolean(context.getResources().getString(R.string.SMS_ENABLE_SHORTHAND), false);
		
    	// Defaults to true, so messages are queued during a call unless this preference is turned
    	// off.
    	boolean doQueueWhileOncall = 
		settings.getBoolean(
				context.getResources().getString(R.string.SMS_DO_QUEUE_WHILE_ON_CALL), true);
        
    	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	// Do not queue the message if the preference is not enabled to do so
    	// and current call state is not idle
    	if(!doQueueWhileOncall && (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
    		return;
    	}
		
    	
		// Stays an empty map when shorthands are off or loading them throws, so a worker never
		// receives null.
		Map shorthands = new HashMap();
		
		// Disable shorthands if the preference is not enabled
		if(isShorthandEnabled) {
			try {
				shorthands = ShorthandProvider.getShorthands(context);
			} catch (Exception e) {
				// disable shorthands upon exception
			}
		}
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;

		if (bundle != null) {
			// Retrieve the SMS Messages received
			Object[] pdus = (Object[]) bundle.get("pdus");
			// One broadcast can carry several PDUs. Each becomes its own message and worker.
			msgs = new SmsMessage[pdus.length];

			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				SmsWorker worker = new SmsWorker(this, msgs[i], shorthands, context);
				worker.start();
			}
		}
	}

	// true only for a non-empty string made up entirely of digits
	static boolean isDigitsOnly(String s) {
		if (s != null && s.length() != 0) {
			for (int i = 0; i < s.length(); i++) {
				if (!Character.isDigit(s.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
