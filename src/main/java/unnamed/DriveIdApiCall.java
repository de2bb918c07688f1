/*
 * Base for Drive calls returning a DriveIdResult. The failed result carries the status and a null
 * DriveId.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzau;

abstract class DriveIdApiCall extends zzau {
    DriveIdApiCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        return new DriveIdResultImpl(status, null);
    }
}
