/*
 * Starts a MailWorkerTask for one account's unread messages when a new-mail broadcast arrives.
 * Settings come from CallerPrefs. The intent supplies hasNew, accountId and isSmartList, and the
 * id is turned into an account name that keys the per-account switch.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.AquaMailAccountChooser;

public final class AquaMailReceiver extends BroadcastReceiver {
	
	/**
	 * Unread list used when the broadcast has isSmartList set, in place of the per-account list.
	 */
	public static final Uri AQUAMAIL_UNREAD_URI = Uri.parse("content://org.kman.AquaMail.datax.messages/smart/unread");
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Stops when any of these is off: the read setting, the headset-only check, the "new mail"
		// flag, or the per-account enable flag.
		if ((intent == null) || (context == null)) {
			return;
		}
        
        SharedPreferences sharedPrefs = CallerPrefs.getPreferences(context);
        String objName = context.getResources().getString(R.string.READ_AQ);
        boolean chkedMail = sharedPrefs.getBoolean(objName, false);
        AudioManager aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean headsetIsConnected = aManager.isWiredHeadsetOn();
        objName = context.getString(R.string.BLUETOOTH_AQ);
        boolean btAQOnly = sharedPrefs.getBoolean(objName, false);
        if( btAQOnly ){
        	// we want to check AQ only if a headset is plugged in
        	// - this can be either a wired headset or a bluetooth connection
        	if( !headsetIsConnected && !HeadsetUtils.isBluetoothA2dpOn(context) && !HeadsetUtils.isBluetoothHeadsetConnected(context)){
                Logger.debug("Headset only and no headset connected (AQ)");
        		return;
        	}
        }
    	// This logs before the read-setting check, so messages that are then ignored still appear
    	// here; the headset-only return above skips it.
    	Logger.info(String.format("AQ message received ... %s %s", (chkedMail?"processing msg":"ignoring msg"), intent.getData()));
        if (!chkedMail) {
            return;
        }
        
		boolean hasNew = intent.getBooleanExtra("hasNew", false);
		// Defaults to -1 when the extra is absent; it feeds both the name lookup and the
		// per-account URI.
		long acctId = intent.getLongExtra("accountId",-1);
		boolean smartList = intent.getBooleanExtra("isSmartList", false);
		String account = AquaMailAccountChooser.getAccountName(context, acctId);
		Logger.debug(String.format("AQ(new[%s] acct[%s] isSmart[%s] name[%s])", hasNew,String.valueOf(acctId),smartList,account));
		if( hasNew ){
			String persistString = "enable-aquamail-act-";
			// The switch is keyed by account name, not id: name "home" reads
			// "enable-aquamail-act-home".
			if (sharedPrefs.getBoolean(persistString + account,false)) {
				// The %d takes the account id, so id 7 yields a URI ending in /account/7/unread.
				Uri uri = (smartList ? AQUAMAIL_UNREAD_URI : 
					Uri.parse(String.format("content://org.kman.AquaMail.datax.messages/account/%d/unread", 
					acctId))); 
	            // The partial wake lock is passed to the task together with the account and URI;
	            // this method keeps no reference to it.
	            PowerManager.WakeLock wl = WakeLockUtil.acquireWakeLock(context, "AquaMailTask", PowerManager.PARTIAL_WAKE_LOCK, false);
				new MailWorkerTask(context, account, uri, wl).start();
			}
		}
	}
}
