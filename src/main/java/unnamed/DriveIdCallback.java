/*
 * Completes a pending DriveIdResult from one of three replies: an error status, a zzfh carrying a
 * DriveId, or a zzfs carrying metadata.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.internal.drive.zzaa;
import com.google.android.gms.internal.drive.zzfh;
import com.google.android.gms.internal.drive.zzfs;
import com.google.android.gms.internal.drive.zzl;

final class DriveIdCallback extends zzl {
    private final BaseImplementation.ResultHolder<DriveApi.DriveIdResult> resultHolder;

    public DriveIdCallback(BaseImplementation.ResultHolder<DriveApi.DriveIdResult> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status) {
        // Error reply: the DriveId is null, matching DriveIdApiCall's failed result.
        this.resultHolder.setResult(new DriveIdResultImpl(status, null));
    }

    @Override
    public final void zza(zzfh driveIdResponse) {
        // The DriveId is taken directly from the response's zzdb field.
        this.resultHolder.setResult(new DriveIdResultImpl(Status.RESULT_SUCCESS, driveIdResponse.zzdb));
    }

    @Override
    public final void zza(zzfs metadataResponse) {
        // The metadata response's zzdl is wrapped in zzaa so its DriveId can be read. The status
        // is still success.
        this.resultHolder.setResult(new DriveIdResultImpl(Status.RESULT_SUCCESS, new zzaa(metadataResponse.zzdl).getDriveId()));
    }
}
