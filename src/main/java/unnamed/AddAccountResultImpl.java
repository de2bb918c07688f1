/*
 * Immutable pair of a Status and an Account, used as the result of account lookups. The account
 * may be null, both on failure and when the service replies without one.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.auth.account.WorkAccountApi;
import com.google.android.gms.common.api.Status;

final class AddAccountResultImpl implements WorkAccountApi.AddAccountResult {
    private final Account account;
    private final Status status;

    public AddAccountResultImpl(Status status, Account account) {
        this.status = status;
        this.account = account;
    }

    @Override // com.google.android.gms.auth.account.WorkAccountApi.AddAccountResult
    public final Account getAccount() {
        return this.account;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
