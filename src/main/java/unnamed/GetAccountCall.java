/*
 * Looks up an account by name. doExecute casts the client to zzu and its service to zzf. It then
 * sends the name with a GetAccountCallback, which sets the result.
 */
package unnamed;

import com.google.android.gms.auth.account.zzf;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzu;

public final class GetAccountCall extends BaseImplementation.ApiMethodImpl {
    private final String accountName;

    /**
     * The Api is supplied by the caller rather than fixed in this class.
     */
    public GetAccountCall(Api api, GoogleApiClient googleApiClient, String str) {
        super(api, googleApiClient);
        this.accountName = str;
    }

    /**
     * The failure result holds the status and no account, the same type the success path uses.
     */
    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final Result createFailedResult(Status status) {
        return new AddAccountResultImpl(status, null);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzf) ((zzu) anyClient).getService()).zzd(new GetAccountCallback(this), this.accountName);
    }
}
