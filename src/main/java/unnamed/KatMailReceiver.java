package unnamed;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;

import belvevan.blogspot.com.R;

import java.util.Date;

/**
 * Forwards new mail from the K-10 extras namespace to MailProcessingTask when the account is
 * enabled and the message is under an hour old.
 */
public final class KatMailReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
        if ((intent == null) || (context == null)) {
            return;
        }
        
        SharedPreferences sharedPrefs = CallerPrefs.getPreferences(context);
        String objName = context.getResources().getString(R.string.READ_KAT);
        boolean chkedMail = sharedPrefs.getBoolean(objName, false);
        AudioManager aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean headsetIsConnected = aManager.isWiredHeadsetOn();
        objName = context.getString(R.string.BLUETOOTH_KAT);
        boolean btKATOnly = sharedPrefs.getBoolean(objName, false);
        if( btKATOnly ){
        	// we want to check Kat only if a headset is plugged in
        	// - this can be either a wired headset or a bluetooth connection
        	if( !headsetIsConnected && !HeadsetUtils.isBluetoothA2dpOn(context) && !HeadsetUtils.isBluetoothHeadsetConnected(context)){
                Logger.debug("Headset only and no headset connected (Kat)");
        		return;
        	}
        }
    	Logger.info(String.format("KAT message received ... %s %s", (chkedMail?"processing msg":"ignoring msg"), intent.getData()));
        if (!chkedMail) {
            return;
        }
        
        // get message info from intent
        Uri storeUri = (Uri) intent.getParcelableExtra("com.onegravity.k10.intent.extra.URI");
        String account = intent.getStringExtra("com.onegravity.k10.intent.extra.ACCOUNT");
        // A missing SENT_DATE extra leaves this null, and the before() check below would then
        // throw for an enabled account.
        Date sentDate = (Date) intent.getSerializableExtra("com.onegravity.k10.intent.extra.SENT_DATE");
        String from = intent.getStringExtra("com.onegravity.k10.intent.extra.FROM");
        String subject = intent.getStringExtra("com.onegravity.k10.intent.extra.SUBJECT");
        boolean isFromSelf = intent.getBooleanExtra("com.onegravity.k10.intent.extra.FROM_SELF", false);
        Logger.debug(String.format("KAT(acct[%s] from[%s] self[%s])", account, from, isFromSelf));
        
        String persistString = "enable-katmail-act-";
        // The per-account key is "enable-katmail-act-" plus the ACCOUNT extra.
        if (sharedPrefs.getBoolean(persistString + account,false)) {
        	// AlarmManager.INTERVAL_HOUR is 3,600,000 ms. A message sent more than an hour before
        	// now is only logged.
        	if( sentDate.before(new Date(System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR)) ) {
        		Logger.debug("K-@ message received > 1hr ago: "+subject);
        	}else{
		        PowerManager.WakeLock wl = WakeLockUtil.acquireWakeLock(context, "KatMailTask", PowerManager.PARTIAL_WAKE_LOCK, false);
		        new MailProcessingTask(context, account, from, subject, storeUri, wl).start();
            }
        }
	}
}
