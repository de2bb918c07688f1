/*
 * Builds a zzu request from the fields of CreateFileActivityOptions and sets the service's return
 * value as the task result. No callback is involved, so the task completes inside doExecute.
 */
package unnamed;

import android.content.Context;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzu;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CreateFileActivityTask extends TaskApiCall
{
    private final CreateFileActivityOptions options;

    public CreateFileActivityTask(CreateFileActivityOptions options)
    {
        this.options = options;
    }

    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        MetadataBundle metadataBundle = options.zzdc;
        Context context = driveClient.getContext();
        // The bundle is given the client's context first, because this same object, options.zzdc,
        // becomes the request's first argument.
        metadataBundle.zza(context);
        // zzdj is boxed because the request takes an Integer in this position.
        zzu request = new zzu(options.zzdc, options.zzdi, options.zzay, options.zzbb, Integer.valueOf(options.zzdj));
        // If service.zza throws, no result is set and the exception leaves doExecute.
        taskCompletionSource.setResult(service.zza(request));
    }
}
