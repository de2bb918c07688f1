/*
 * Requests Drive contents using a flags value fixed in the constructor and sent inside a zzr.
 * DriveContentsCallback, bound to this call, sets the resulting DriveContentsResult.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzr;

public final class OpenDriveContentsCall extends DriveContentsApiCall {
    /**
     * Set once in the constructor; callers cannot change it.
     */
    private final int flags;

    public OpenDriveContentsCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
        // open mode passed with the contents request
        this.flags = 536870912;
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzeo) ((zzaw) anyClient).getService()).zza(new zzr(this.flags), new DriveContentsCallback(this));
    }
}
