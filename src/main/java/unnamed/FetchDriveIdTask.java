/*
 * Turns a resource id string into a DriveId with DriveId.zza and sends it in a zzek request with a
 * false flag. A zzhf callback over the completion source takes the reply, so this method never
 * sets the result itself.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzek;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzhf;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class FetchDriveIdTask extends TaskApiCall
{
    /**
     * Passed to DriveId.zza as it is, with no null or empty check in this class.
     */
    private final String resourceId;

    public FetchDriveIdTask(String resourceId)
    {
        this.resourceId = resourceId;
    }

    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzek request = new zzek(DriveId.zza(resourceId), false);
        zzhf callback = new zzhf(taskCompletionSource);
        service.zza(request, callback);
    }
}
