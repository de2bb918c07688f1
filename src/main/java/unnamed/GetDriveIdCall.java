/*
 * Resolves a resource id string to a DriveId result. DriveId.zza turns the string into a DriveId,
 * which is sent inside a zzek request with false. DriveIdCallback then completes this call.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzek;
import com.google.android.gms.internal.drive.zzeo;

public final class GetDriveIdCall extends DriveIdApiCall {
    private final String resourceId;

    public GetDriveIdCall(GoogleApiClient googleApiClient, String str) {
        super(googleApiClient);
        // Stored as given and only converted when the call executes.
        this.resourceId = str;
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzeo) ((zzaw) anyClient).getService()).zza(new zzek(DriveId.zza(this.resourceId), false), new DriveIdCallback(this));
    }
}
