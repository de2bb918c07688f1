/*
 * Saves one Credential through the credentials service. The credential is wrapped in zzbe, and the
 * outcome is reported as a bare Status through StatusResultCallback.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzbc;
import com.google.android.gms.internal.auth.zzbe;

public final class SaveCredentialCall extends CredentialsApiCall {
    private final Credential credential;

    public SaveCredentialCall(GoogleApiClient googleApiClient, Credential credential) {
        super(googleApiClient);
        this.credential = credential;
    }

    @Override
    protected final void callCredentialsService(zzbc service) {
        // The stored credential is wrapped per call and passed as given.
        service.zzd(new StatusResultCallback(this), new zzbe(this.credential));
    }

    /**
     * Status implements Result, so the failure status is returned directly, the same type the
     * callback delivers.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return status;
    }
}
