/*
 * Turns a Drive service reply into a FolderResult for the waiting result holder. An error status
 * gives a result with a null folder. A zzfh response gives Status.RESULT_SUCCESS with a zzbs built
 * from the response's zzdb.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.internal.drive.zzbs;
import com.google.android.gms.internal.drive.zzfh;
import com.google.android.gms.internal.drive.zzl;

final class FolderCreateCallback extends zzl
{
    private final BaseImplementation.ResultHolder<DriveFolder.DriveFolderResult> resultHolder;

    public FolderCreateCallback(BaseImplementation.ResultHolder<DriveFolder.DriveFolderResult> resultHolder)
    {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status)
    {
        BaseImplementation.ResultHolder<DriveFolder.DriveFolderResult> holder = resultHolder;
        // The folder is null here, so a caller must check getStatus() before using
        // getDriveFolder().
        FolderResult result = new FolderResult(status, null);
        holder.setResult(result);
    }

    @Override
    public final void zza(zzfh response)
    {
        // Success is taken from the arrival of the response; the response's own status, if it has
        // one, is not read.
        Status status = Status.RESULT_SUCCESS;
        zzbs folder = new zzbs(response.zzdb);
        BaseImplementation.ResultHolder<DriveFolder.DriveFolderResult> holder = resultHolder;
        FolderResult result = new FolderResult(status, folder);
        holder.setResult(result);
    }
}
