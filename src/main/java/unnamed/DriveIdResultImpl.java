/*
 * Immutable pair of a status and a DriveId. The DriveId is null when the call failed, as built by
 * DriveIdApiCall and the error path of DriveIdCallback.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;

final class DriveIdResultImpl implements DriveApi.DriveIdResult {
    private final DriveId driveId;
    private final Status status;

    public DriveIdResultImpl(Status status, DriveId driveId) {
        this.status = status;
        this.driveId = driveId;
    }

    @Override // com.google.android.gms.drive.DriveApi.DriveIdResult
    public final DriveId getDriveId() {
        return this.driveId;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
