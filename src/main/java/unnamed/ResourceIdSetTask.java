/*
 * Completes at once from the client's zzad() value. When that value is null, the task fails with
 * an ApiException whose status has code 10 and a message asking for Drive#SCOPE_FILE. Otherwise it
 * succeeds with a zzbs built from that value.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResourceIdSetTask extends TaskApiCall
{
    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;

        if (driveClient.zzad() == null)
        {
            ApiException exception = new ApiException(new Status(10, "Drive#SCOPE_FILE must be requested"));
            taskCompletionSource.setException(exception);
            // The return keeps the task from getting a result after its exception has been set.
            return;
        }

        // zzad() is called a second time here instead of reusing the value checked above.
        zzbs folder = new zzbs(driveClient.zzad());
        taskCompletionSource.setResult(folder);
    }
}
