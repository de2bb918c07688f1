/*
 * Reopens existing contents with a zzgd request built from the contents' drive id, the fixed mode
 * value 536870912 and the request id from zzbi.zza(contents). The reply goes to a
 * DownloadContentsCallback with no progress listener.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgd;

public final class DriveContentsOpenTask extends DriveContentsApiCall
{
    private final zzbi contents;

    public DriveContentsOpenTask(zzbi contents, GoogleApiClient apiClient)
    {
        super(apiClient);
        this.contents = contents;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzgd request = new zzgd(contents.getDriveId(), 536870912, zzbi.zza(contents).getRequestId());
        DownloadContentsCallback callback = new DownloadContentsCallback(this, null);
        // The service's return value is ignored here, so unlike DownloadContentsTask no cancel
        // token is set.
        service.zza(request, callback);
    }
}
