package belvevan.blogspot.com.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * ServiceScheduler's start job (id 11): starts the caller-ID service.
 */
@TargetApi(21)
public class BootJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, EnchancedCallerIDService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
