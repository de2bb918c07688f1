/*
 * Turns a K-9 mail broadcast into this app's own mail broadcast. When the READ_K9 preference is on
 * and the incoming intent carries both sender and subject extras, it sends a new intent with the
 * parsed sender, the unchanged subject and a k9 flag set to true. A message missing either extra
 * is dropped.
 */
package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import belvevan.blogspot.com.DebugLog;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SenderParser;

public class K9Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("Preferences-EnhancedCallerID", 0);
		boolean k9Enabled = settings.getBoolean(context.getResources().getString(R.string.READ_K9), false);
		
		DebugLog.log(String.format("K9 message received ... %s", 
				k9Enabled ? "processing msg": "ignoring msg"));
				
		// With the preference off nothing is forwarded, though the receipt is still logged above.
		if(!k9Enabled) {
			return;
		}
		
		if(intent != null &&
				intent.hasExtra("com.fsck.k9.intent.extra.FROM") &&
				intent.hasExtra("com.fsck.k9.intent.extra.SUBJECT"))  {
			Intent mail = new Intent();
			mail.setAction("belvevan.blogspot.com.gmail.MAIL");
			mail.putExtra("belvevan.blogspot.com.gmail.from", 
					SenderParser.parseSender(intent.getStringExtra("com.fsck.k9.intent.extra.FROM")));
			mail.putExtra("belvevan.blogspot.com.gmail.subject", 
					intent.getStringExtra("com.fsck.k9.intent.extra.SUBJECT"));
			mail.putExtra("belvevan.blogspot.com.k9", true);
				
			context.sendBroadcast(mail);
		}
	}
}
