/*
 * Drive call whose result is fixed at construction. The constructor sets the given Status as the
 * result, and doExecute does nothing, so no service request is ever made.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzav;

@SuppressLint({"MissingRemoteException"})
public final class StatusOnlyCall extends zzav {
    public StatusOnlyCall(GoogleApiClient googleApiClient, Status status) {
        super(googleApiClient);
        setResult(status);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
    }
}
