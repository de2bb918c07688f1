/*
 * Builds a zzgg request from four fields of OpenFileActivityOptions and sets the service's return
 * value as the task result. The task completes within doExecute unless the service call throws.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgg;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class OpenFileActivityTask extends TaskApiCall
{
    private final OpenFileActivityOptions options;

    public OpenFileActivityTask(OpenFileActivityOptions options)
    {
        this.options = options;
    }

    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        // Unlike CreateFileActivityTask, no metadata is given a context before the request is
        // built.
        zzgg request = new zzgg(options.zzay, options.zzaz, options.zzbb, options.zzbc);
        taskCompletionSource.setResult(service.zza(request));
    }
}
