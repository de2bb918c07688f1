/*
 * Credentials call with no arguments. Its outcome is a bare Status, delivered by
 * StatusResultCallback.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzbc;

public final class CredentialsStatusCall extends CredentialsApiCall {
    public CredentialsStatusCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void callCredentialsService(zzbc service) {
        service.zzd(new StatusResultCallback(this));
    }

    /**
     * Status itself implements Result, so the failure status is returned directly, matching the
     * success shape.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return status;
    }
}
