package belvevan.blogspot.com.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * ServiceScheduler's stop job (id 12): stops the caller-ID service.
 */
@TargetApi(21)
public class StopEcidJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        stopService(new Intent(this, EnchancedCallerIDService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
