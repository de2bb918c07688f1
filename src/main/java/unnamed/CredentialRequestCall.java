/*
 * Credentials call that sends its CredentialRequest to the service. It passes a
 * CredentialRequestCallback bound to this call, and that callback later sets the result.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzan;
import com.google.android.gms.internal.auth.zzbc;

public final class CredentialRequestCall extends CredentialsApiCall {
    private final CredentialRequest request;

    public CredentialRequestCall(GoogleApiClient googleApiClient, CredentialRequest credentialRequest) {
        super(googleApiClient);
        this.request = credentialRequest;
    }

    @Override
    protected final void callCredentialsService(zzbc service) {
        // The callback keeps this call as its receiver, so the service's reply completes this
        // call.
        service.zzd(new CredentialRequestCallback(this), this.request);
    }

    /**
     * A failure yields a zzan built from the status alone, the same shape the callback's
     * status-only reply produces.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return zzan.zzf(status);
    }
}
