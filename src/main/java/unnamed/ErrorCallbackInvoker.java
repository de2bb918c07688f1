/*
 * Reports an open-file failure. The status becomes an exception via ApiExceptionUtil.fromStatus
 * and goes to onError, after which the callback registration is cancelled with the owner's client
 * and token.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.drive.events.OpenFileCallback;

final class ErrorCallbackInvoker implements CallbackInvoker {
    private final OpenFileResultHandler owner;
    private final Status status;

    ErrorCallbackInvoker(OpenFileResultHandler owner, Status status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public final void invoke(Object notifier) {
        OpenFileResultHandler owner = this.owner;
        Status status = this.status;
        ((OpenFileCallback) notifier).onError(ApiExceptionUtil.fromStatus(status));
        // Runs after onError, so the callback sees the error before being removed.
        owner.client.cancelOpenFileCallback(owner.token);
    }
}
