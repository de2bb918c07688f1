/*
 * Adapts a CallbackInvoker to ListenerHolder.Notifier: the held listener is cast to
 * OpenFileCallback and handed to the invoker, and a failed notification is ignored.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.drive.events.OpenFileCallback;

final class CallbackNotifier implements ListenerHolder.Notifier {
    private final CallbackInvoker action;

    CallbackNotifier(CallbackInvoker action) {
        this.action = action;
    }

    @Override
    public final void notifyListener(Object notifier) {
        OpenFileCallback callback = (OpenFileCallback) notifier;
        action.invoke(callback);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
