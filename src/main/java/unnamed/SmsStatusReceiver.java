/*
 * Receives the sent and delivered status broadcasts for outgoing SMS and logs the result code. A
 * send can fail with no service, radio off, a null PDU or a generic failure. In those cases it
 * schedules a one-off JobScheduler job for the resend service, passing the address and text from
 * the intent extras. Extras already marked IS_RESEND are not rescheduled, and the job's own extras
 * carry that mark.
 */
package unnamed;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import belvevan.blogspot.com.services.SmsResendService;

public final class SmsStatusReceiver extends BroadcastReceiver {

    /**
     * Does nothing below API 21, where JobScheduler is unavailable, or when the bundle or context
     * is null.
     */
    private static void rescheduleSms(final Context ctx, final Bundle bundle) {
        if (Logger.apiLevel < 21) {
            return;
        }
        if (bundle == null || ctx == null) {
            return;
        }

        // The flag travels as a string: a missing key reads as "false", and any text other than
        // "true" (ignoring case) counts as false.
        final boolean isResend = Boolean.valueOf(bundle.getString("IS_RESEND", "false"));
        final String address = bundle.getString("ADDR");
        final String message = bundle.getString("MSG");
        // A missing or empty address or message skips rescheduling, since there would be nothing
        // to resend.
        if (!isResend && !StringUtils2.isEmpty(address) && !StringUtils2.isEmpty(message)) {
            Logger.info("Rescheduling SMS message for redelivery");

            // JobInfo accepts extras only as a PersistableBundle, so the three string keys are
            // copied over. The job built below requires any network connection and takes its id
            // from nextNotificationId.
            PersistableBundle extras = new PersistableBundle();
            extras.putString("IS_RESEND", Boolean.toString(true));
            extras.putString("MSG", message);
            extras.putString("ADDR", address);

            ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                    .schedule(new JobInfo.Builder(StringUtils2.nextNotificationId(ctx),
                            new ComponentName(ctx, SmsResendService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setExtras(extras)
                            .build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // getResultCode is the code the sender attached to this status broadcast, that is, the
        // outcome reported for the send.
        if (StringUtils2.equals("belvevan.blogspot.com.receivers.action.SMS_SENT", intent.getAction())) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info("SMS sent");
                    break;

                case android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.info("SMS error: No service");
                    rescheduleSms(context, intent.getExtras());
                    break;

                case android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.info("SMS error: Radio off");
                    rescheduleSms(context, intent.getExtras());
                    break;

                case android.telephony.SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.info("SMS error: Null PDU");
                    rescheduleSms(context, intent.getExtras());
                    break;

                case android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.info("SMS error: Generic failure");
                    // Only the generic-failure case logs the extra errorCode, and it still
                    // reschedules when the extras are null, which makes rescheduleSms return
                    // early.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Logger.info("SMS error code: " + extras.get("errorCode"));
                    }
                    rescheduleSms(context, extras);
                    break;

                // Any other code is ignored, with no log and no retry.
                default:
                    /* do nothing */
            }
        } else if (StringUtils2.equals("belvevan.blogspot.com.receivers.action.SMS_DELIVERED", intent.getAction())) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info("SMS delivered");
                    break;

                // Delivery reports are only logged; a failed delivery does not trigger a resend.
                case Activity.RESULT_CANCELED:
                    Logger.info("SMS not delivered");
                    break;

                default:
					/* do nothing */
            }
        }
    }
}
