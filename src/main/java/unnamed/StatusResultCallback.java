/*
 * Passes the service's status reply straight to a holder whose result type is Status. The
 * credential status, delete and save calls use it.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzam;

final class StatusResultCallback extends zzam {
    private BaseImplementation.ResultHolder<Status> resultHolder;

    StatusResultCallback(BaseImplementation.ResultHolder<Status> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zze(Status status) {
        // The reply status becomes the result unchanged.
        this.resultHolder.setResult(status);
    }
}
