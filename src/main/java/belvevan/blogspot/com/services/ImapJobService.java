package belvevan.blogspot.com.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

/**
 * The Gmail check as a job (id 2) from API 21 on: ImapWakefulService's work, off the main thread.
 */
@TargetApi(21)
public class ImapJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final PersistableBundle extras = params.getExtras();
        new Thread("ImapJobService") {
            @Override
            public void run() {
                try {
                    ImapWakefulService.handle(getApplicationContext(),
                            extras.getString(ImapWakefulService.ACCT_EXTRA),
                            extras.getString(ImapWakefulService.CLEANUP_EXTRA),
                            extras.getString(ImapWakefulService.LISTENER_EXTRA));
                } finally {
                    jobFinished(params, false);
                }
            }
        }.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
