/*
 * Removes an Account through the account service. doExecute casts the client to zzu and its
 * service to zzf. It then sends the account with a RemoveAccountCallback, which turns the boolean
 * reply into a BooleanStatusResult.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.auth.account.zzf;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzu;

public final class RemoveAccountCall extends BaseImplementation.ApiMethodImpl {
    private final Account account;

    /**
     * The Api is supplied by the caller rather than fixed in this class.
     */
    public RemoveAccountCall(Api api, GoogleApiClient googleApiClient, Account account) {
        super(api, googleApiClient);
        this.account = account;
    }

    /**
     * Failure and success share BooleanStatusResult, so callers only read the status.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return new BooleanStatusResult(status);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzf) ((zzu) anyClient).getService()).zzd(new RemoveAccountCallback(this), this.account);
    }
}
