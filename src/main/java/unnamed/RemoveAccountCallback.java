/*
 * Maps the boolean removal reply to a status: true gives RESULT_SUCCESS and false gives zzk.zzf().
 * The account reply stays unsupported and throws.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzk;

final class RemoveAccountCallback extends AccountCallbackAdapter {
    private final RemoveAccountCall receiver;

    RemoveAccountCallback(RemoveAccountCall removeAccountCall) {
        this.receiver = removeAccountCall;
    }

    @Override // unnamed.AccountCallbackAdapter
    public final void zzd(boolean z) {
        this.receiver.setResult(new BooleanStatusResult(z ? Status.RESULT_SUCCESS : zzk.zzf()));
    }
}
