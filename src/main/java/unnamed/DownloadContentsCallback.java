/*
 * Turns Drive service replies for a contents download into a DriveContentsResult on the result
 * holder. Progress reports go to an optional listener.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzfb;
import com.google.android.gms.internal.drive.zzff;
import com.google.android.gms.internal.drive.zzl;

final class DownloadContentsCallback extends zzl {
    private final BaseImplementation.ResultHolder<DriveApi.DriveContentsResult> resultHolder;
    /**
     * May be null, in which case progress reports are dropped.
     */
    private final DriveFile.DownloadProgressListener progressListener;

    DownloadContentsCallback(BaseImplementation.ResultHolder<DriveApi.DriveContentsResult> resultHolder, DriveFile.DownloadProgressListener progressListener) {
        this.resultHolder = resultHolder;
        this.progressListener = progressListener;
    }

    @Override
    public final void zza(Status status) {
        // Failure path: the result carries the status and null contents.
        resultHolder.setResult(new DriveContentsResultImpl(status, null));
    }

    @Override
    public final void zza(zzfb response) {
        // A set zzhf flag yields Status(-1) instead of success, but the contents are still wrapped
        // and delivered.
        Status status = response.zzhf ? new Status(-1) : Status.RESULT_SUCCESS;
        resultHolder.setResult(new DriveContentsResultImpl(status, new zzbi(response.zzeq)));
    }

    @Override
    public final void zza(zzff response) {
        // Only progress reaches the listener; the final result goes to resultHolder alone.
        if (progressListener != null) {
            progressListener.onProgress(response.zzhi, response.zzhj);
        }
    }
}
