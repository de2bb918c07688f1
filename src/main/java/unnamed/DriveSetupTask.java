/*
 * Makes one argument-free service call whose only input is a zzhl callback holding the task's
 * completion source. The source is never completed here, so the task finishes only through that
 * callback.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzhl;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class DriveSetupTask extends TaskApiCall
{
    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzhl callback = new zzhl(taskCompletionSource);
        service.zza(callback);
    }
}
