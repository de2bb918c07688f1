package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.services.BootJobService;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.StopEcidJobService;

/**
 * Class that handles starting and (gracefully) stopping the service.
 * <p>
 * This is for starting up when the user happens to reboot the device.
 */
public final class ServiceScheduler {

    public static final void scheduleShutdown(@NonNull Context c) {
        Logger.debug("--Shutdown--");
        // Before Lollipop the service gets a start intent carrying the log flag, then is stopped
        // directly; a failure to stop is ignored.
        if (GmailImapMonitor.isPreLollipop) {
            Intent intent = new Intent(c, EnchancedCallerIDService.class);
            intent.putExtra(c.getString(R.string.log_d), true);
            c.startService(intent);
            try {
                c.stopService(new Intent(c, EnchancedCallerIDService.class));
            } catch (Exception ignored) {
            }
        } else {
            JobScheduler js = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceComponent = new ComponentName(c, StopEcidJobService.class);
            // Job id 12 keeps the shutdown job apart from the startup job (id 11), so neither
            // replaces the other. Equal minimum latency and deadline make it run after about one
            // second.
            JobInfo job = new JobInfo.Builder(12,
                    serviceComponent).setMinimumLatency(1000).setOverrideDeadline(1000).build();
            js.schedule(job);
        }
    }

    @TargetApi(23)
    public static final void scheduleStartup(@NonNull Context c, int delaySeconds) {
        Logger.debug("--Startup--");
        if (GmailImapMonitor.isPreLollipop) {
            AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(c, EnchancedCallerIDService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("belvevan.blogspot.com.boot-complete-receiver-start-from-boot", true);
            if (delaySeconds <= 0) {
                c.startService(intent);
            } else {
                // Request code 11 with FLAG_UPDATE_CURRENT means a later call replaces the pending
                // start rather than adding a second one.
                PendingIntent pendingIntent = PendingIntent.getService(c,
                        11, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // For example, delaySeconds 30 gives a wake-up 30000 ms from now. The product is
                // an int, so delays above about 24 days overflow.
                long when = System.currentTimeMillis() + delaySeconds * 1000;
                final int type = AlarmManager.RTC_WAKEUP;
                // setExact is used from KitKat on because set() can be deferred there.
                if (Logger.apiLevel < Build.VERSION_CODES.KITKAT) {
                    mgr.set(type, when, pendingIntent);
                } else {
                    mgr.setExact(type, when, pendingIntent);
                }
            }
        } else {
            // A delay of zero or less becomes one second, since the job scheduler cannot start
            // immediately.
            int delay = delaySeconds <= 0 ? 1 : delaySeconds;
            JobScheduler js = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceComponent = new ComponentName(c, BootJobService.class);
            JobInfo job = new JobInfo.Builder(11,
                    serviceComponent).setMinimumLatency(delay * 1000)
                    .setOverrideDeadline(delay * 1000).build();
            js.schedule(job);
        }
    }
}
