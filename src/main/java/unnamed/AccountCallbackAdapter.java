/*
 * Base for account callbacks. Both overrides throw UnsupportedOperationException, so each subclass
 * must override the reply its call expects.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.auth.account.zze;

class AccountCallbackAdapter extends zze {
    @Override
    public void zzd(boolean z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzf(Account account) {
        throw new UnsupportedOperationException();
    }
}
