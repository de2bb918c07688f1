/*
 * Completes a GetAccountCall from the service's account reply. The boolean reply is not
 * overridden, so it still throws.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzk;

final class GetAccountCallback extends AccountCallbackAdapter {
    private final GetAccountCall receiver;

    GetAccountCallback(GetAccountCall getAccountCall) {
        this.receiver = getAccountCall;
    }

    @Override // unnamed.AccountCallbackAdapter
    public final void zzf(Account account) {
        this.receiver.setResult(new AddAccountResultImpl(account != null ? Status.RESULT_SUCCESS : zzk.zzf(), account));
    }
}
