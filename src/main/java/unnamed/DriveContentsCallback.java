/*
 * Completes a pending DriveContentsResult from the Drive service's replies.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzfb;
import com.google.android.gms.internal.drive.zzl;

final class DriveContentsCallback extends zzl {
    private final BaseImplementation.ResultHolder<DriveApi.DriveContentsResult> resultHolder;

    DriveContentsCallback(BaseImplementation.ResultHolder<DriveApi.DriveContentsResult> resultHolder) {
        this.resultHolder = resultHolder;
    }

    /**
     * Error reply: the status is kept and the contents stay null, as in DriveContentsApiCall's
     * failure.
     */
    @Override
    public final void zza(Status status) {
        this.resultHolder.setResult(new DriveContentsResultImpl(status, null));
    }

    /**
     * Success reply: the status is always RESULT_SUCCESS. The contents are built by wrapping the
     * response's zzeq field in zzbi.
     */
    @Override
    public final void zza(zzfb contentsResponse) {
        this.resultHolder.setResult(new DriveContentsResultImpl(Status.RESULT_SUCCESS, new zzbi(contentsResponse.zzeq)));
    }
}
