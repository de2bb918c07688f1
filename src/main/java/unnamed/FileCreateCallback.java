/*
 * Turns a Drive service reply into a FileResult for the waiting result holder. An error status
 * gives a result with a null file. A zzfh response gives Status.RESULT_SUCCESS with a zzbn built
 * from the response's zzdb.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.internal.drive.zzbn;
import com.google.android.gms.internal.drive.zzfh;
import com.google.android.gms.internal.drive.zzl;

final class FileCreateCallback extends zzl
{
    private final BaseImplementation.ResultHolder<DriveFolder.DriveFileResult> resultHolder;

    public FileCreateCallback(BaseImplementation.ResultHolder<DriveFolder.DriveFileResult> resultHolder)
    {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status)
    {
        BaseImplementation.ResultHolder<DriveFolder.DriveFileResult> holder = resultHolder;
        // The file is null here, so a caller must check getStatus() before using getDriveFile().
        FileResult result = new FileResult(status, null);
        holder.setResult(result);
    }

    @Override
    public final void zza(zzfh response)
    {
        // Success is taken from the arrival of the response itself; no status is read from it.
        Status status = Status.RESULT_SUCCESS;
        zzbn file = new zzbn(response.zzdb);
        BaseImplementation.ResultHolder<DriveFolder.DriveFileResult> holder = resultHolder;
        FileResult result = new FileResult(status, file);
        holder.setResult(result);
    }
}
