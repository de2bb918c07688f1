package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ServiceScheduler;

/**
 * Starts the caller-ID service after a reboot, as the settings screen does.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ServiceScheduler.scheduleStartup(context, 0);
        }
    }
}
