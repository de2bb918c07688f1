/*
 * Wraps the completion source in a zzhg callback and passes it to the service's zzb method. The
 * result is therefore set by that callback, never inside doExecute.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzhg;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListRequestTask extends TaskApiCall
{
    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource completionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        service.zzb(new zzhg(completionSource));
    }
}
