/*
 * Lets an OnChangeListener stand where a ChangeListener is expected, forwarding each event
 * unchanged.
 */
package unnamed;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.events.OnChangeListener;

/**
 * Adapter from {@link OnChangeListener} to {@link ChangeListener}.
 */
final class ChangeListenerWrapper implements ChangeListener {
    private final OnChangeListener listener;

    /**
     * Private, so instances come only from wrap.
     */
    private ChangeListenerWrapper(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A new wrapper is made on each call, so wrapping one listener twice gives two distinct
     * objects.
     */
    static ChangeListener wrap(OnChangeListener listener) {
        return new ChangeListenerWrapper(listener);
    }

    @Override
    public final void onChange(ChangeEvent event) {
        listener.onChange(event);
    }
}
