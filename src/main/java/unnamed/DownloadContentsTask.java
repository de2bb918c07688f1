/*
 * Opens a Drive file's contents in the given mode. Progress goes to the optional listener through
 * a DownloadContentsCallback that wraps this task. The binder returned by the service call becomes
 * an ICancelToken, which is handed to setCancelToken.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbn;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgd;

public final class DownloadContentsTask extends DriveContentsApiCall
{
    private final DriveFile.DownloadProgressListener progressListener;
    private final int mode;
    private final zzbn driveFile;

    public DownloadContentsTask(zzbn driveFile, GoogleApiClient apiClient, int mode, DriveFile.DownloadProgressListener progressListener)
    {
        super(apiClient);
        this.driveFile = driveFile;
        this.mode = mode;
        this.progressListener = progressListener;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        // The third request argument is 0 here, while DriveContentsOpenTask passes a request id
        // taken from existing contents.
        zzgd request = new zzgd(driveFile.getDriveId(), mode, 0);
        // progressListener may be null, which is how DriveContentsOpenTask uses the same callback.
        DownloadContentsCallback callback = new DownloadContentsCallback(this, progressListener);
        // The zzgq field of the service's reply holds the binder that Stub.asInterface wraps.
        ICancelToken cancelToken = ICancelToken.Stub.asInterface(service.zza(request, callback).zzgq);
        setCancelToken(cancelToken);
    }
}
