package belvevan.blogspot.com.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import unnamed.SmsSender;

/**
 * Sends again an SMS whose sending failed (job 1, scheduled by SmsStatusReceiver): the text MSG to
 * the address ADDR, marked as a resend so that a second failure is not retried.
 */
@TargetApi(21)
public class SmsResendService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        SmsSender.sendSms(this, extras.getString("ADDR"), extras.getString("MSG"), true);
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
