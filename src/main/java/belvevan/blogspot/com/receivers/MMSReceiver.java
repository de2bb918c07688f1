package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import unnamed.MmsReceiveJob;
import unnamed.MmsSyncWorker;
import unnamed.WakeLockUtil;

/**
 * The MMS path: SmsObserver's alarm (MMS_HELPER_RECEIVER) starts the scan of the MMS inbox, and
 * each new text message found (extras number and subject) is made an item to speak.
 */
public class MMSReceiver extends BroadcastReceiver {

    public static final String HELPER_ACTION = "belvevan.blogspot.com.MMS_HELPER_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        if (HELPER_ACTION.equals(intent.getAction())) {
            new MmsSyncWorker(app, WakeLockUtil.acquireWakeLock(context, "MmsSyncWorker",
                    PowerManager.PARTIAL_WAKE_LOCK, false)).start();
        } else if (intent.hasExtra("number") || intent.hasExtra("subject")) {
            new MmsReceiveJob(intent, app, WakeLockUtil.acquireWakeLock(context, "MmsReceiveJob",
                    PowerManager.PARTIAL_WAKE_LOCK, false)).start();
        }
    }
}
