/*
 * Base for calls bound to Auth.CREDENTIALS_API. doExecute casts the connected client to zzax and
 * takes its service as zzbc. It then hands that service to the subclass's callCredentialsService.
 */
package unnamed;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzax;
import com.google.android.gms.internal.auth.zzbc;

abstract class CredentialsApiCall<R extends Result> extends BaseImplementation.ApiMethodImpl {
    CredentialsApiCall(GoogleApiClient googleApiClient) {
        super(Auth.CREDENTIALS_API, googleApiClient);
    }

    /**
     * Subclasses send their request here and pass a callback that later sets this call's result.
     */
    protected abstract void callCredentialsService(zzbc service);

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected void doExecute(Api.AnyClient anyClient) {
        // The cast throws ClassCastException if the connected client is of another type.
        zzax credentialsClient = (zzax) anyClient;
        credentialsClient.getContext();
        callCredentialsService((zzbc) credentialsClient.getService());
    }
}
