/*
 * Routes an open-file request's service replies to the registered OpenFileCallback. Each reply
 * becomes a CallbackInvoker, wrapped in a CallbackNotifier and handed to the ListenerHolder. Error
 * and contents invokers then cancel the registration using client and token. Progress invokers
 * leave it active, so progress may repeat until one of the other two arrives.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.drive.events.ListenerToken;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.internal.drive.zzch;
import com.google.android.gms.internal.drive.zzfb;
import com.google.android.gms.internal.drive.zzff;
import com.google.android.gms.internal.drive.zzl;

/**
 * Helper class which catches {@link OpenFileCallback} callbacks and results and notifies
 * the listeners of it.
 */
final class OpenFileResultHandler extends zzl {
    /**
     * Package-visible, along with token, so the invokers can cancel the registration.
     */
    final zzch client;
    final ListenerToken token;
    private final ListenerHolder<OpenFileCallback> holder;

    OpenFileResultHandler(zzch client, ListenerToken token, ListenerHolder holder) {
        this.client = client;
        this.token = token;
        this.holder = holder;
    }

    private final void dispatch(CallbackInvoker<OpenFileCallback> action) {
        holder.notifyListener(new CallbackNotifier(action));
    }

    @Override
    public final void zza(Status status) {
        dispatch(new ErrorCallbackInvoker(this, status));
    }

    @Override
    public final void zza(zzfb response) {
        dispatch(new ContentsCallbackInvoker(this, response));
    }

    @Override
    public final void zza(zzff response) {
        dispatch(new ProgressCallbackInvoker(response));
    }
}
