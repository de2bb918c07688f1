/*
 * Holds the status and optional DriveContents of a Drive call. As a Releasable, it lets the holder
 * free the contents when finished with them.
 */
package unnamed;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

final class DriveContentsResultImpl implements Releasable, DriveApi.DriveContentsResult {
    private final DriveContents driveContents;
    private final Status status;

    public DriveContentsResultImpl(Status status, DriveContents driveContents) {
        this.status = status;
        this.driveContents = driveContents;
    }

    @Override // com.google.android.gms.drive.DriveApi.DriveContentsResult
    public final DriveContents getDriveContents() {
        return this.driveContents;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }

    @Override // com.google.android.gms.common.api.Releasable
    public final void release() {
        DriveContents contents = this.driveContents;
        // Guards against the null contents set by every failure path.
        if (contents != null) {
            contents.zzi();
        }
    }
}
