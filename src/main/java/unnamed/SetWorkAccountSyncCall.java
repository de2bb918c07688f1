/*
 * Sends a sync on/off flag to the account service and completes the call synchronously. doExecute
 * calls zze with the flag and then sets a success result itself, with no callback.
 */
package unnamed;

import com.google.android.gms.auth.account.zzf;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzu;

public final class SetWorkAccountSyncCall extends BaseImplementation.ApiMethodImpl {
    private final boolean syncEnabled;

    /**
     * The Api is supplied by the caller, as in the other account calls.
     */
    public SetWorkAccountSyncCall(Api api, GoogleApiClient googleApiClient, boolean enabled) {
        super(api, googleApiClient);
        this.syncEnabled = enabled;
    }

    /**
     * The failure result holds just the status.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return new SimpleStatusResult(status);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzf) ((zzu) anyClient).getService()).zze(this.syncEnabled);
        // Reached only after zze returns. If zze throws, no success result is set here.
        setResult(new SimpleStatusResult(Status.RESULT_SUCCESS));
    }
}
