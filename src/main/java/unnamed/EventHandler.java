/*
 * Delivers Drive events on the looper's thread. Only messages whose what is 1 are handled; their
 * obj must be a Pair of a listener and a DriveEvent. The event's type picks both the listener
 * interface to cast to and the method called. Other message kinds and unknown event types are
 * logged and dropped.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.CompletionListener;
import com.google.android.gms.drive.events.DriveEvent;
import com.google.android.gms.drive.events.zzb;
import com.google.android.gms.drive.events.zzd;
import com.google.android.gms.drive.events.zzi;
import com.google.android.gms.drive.events.zzl;
import com.google.android.gms.drive.events.zzn;
import com.google.android.gms.drive.events.zzo;
import com.google.android.gms.drive.events.zzq;
import com.google.android.gms.drive.events.zzr;
import com.google.android.gms.internal.drive.zze;
import com.google.android.gms.internal.drive.zzee;
import com.google.android.gms.internal.drive.zzh;

/**
 * Handler that dispatches Drive events to their listeners.
 */
public final class EventHandler extends Handler {
    /**
     * Used only in the log text for unhandled message kinds.
     */
    private final Context context;

    private EventHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    /**
     * The byte argument is unused.
     */
    public EventHandler(Looper looper, Context context, byte marker) {
        this(looper, context);
    }

    @Override
    public final void handleMessage(Message msg) {
        int messageType = msg.what;
        if (messageType != 1) {
            zzee.zzah().efmt("EventCallback", "Don't know how to handle this event in context %s", context);
            return;
        }

        // A wrong obj type, or a listener that does not match the event type, throws
        // ClassCastException here or in the case below.
        Pair pair = (Pair) msg.obj;
        zzi listener = (zzi) pair.first;
        DriveEvent event = (DriveEvent) pair.second;
        switch (event.getType()) {
            case 2:
                ((CompletionListener) listener).onCompletion((CompletionEvent) event);
                return;
            case 4:
                ((zzd) listener).zza((zzb) event);
                return;
            case 1:
                ((ChangeListener) listener).onChange((ChangeEvent) event);
                return;
            // Query results: a non-null DataHolder is wrapped as a MetadataBuffer, then a
            // MetadataBufferWrapper, and passed to zza. Afterwards zzc runs only when zzz() is
            // true, and both steps can happen for one event.
            case 3:
                zzq queryListener = (zzq) listener;
                zzo queryEvent = (zzo) event;
                DataHolder dataHolder = queryEvent.zzy();
                if (dataHolder != null) {
                    MetadataBuffer buffer = new MetadataBuffer(dataHolder);
                    zzn wrappedBuffer = new MetadataBufferWrapper(buffer);
                    queryListener.zza(wrappedBuffer);
                }
                if (!queryEvent.zzz()) {
                    return;
                }
                queryListener.zzc(queryEvent.zzaa());
                return;
            // Type 8 wraps the event's zzh in a zze before handing it to the zzl listener.
            case 8:
                zzh trackingEntry = ((zzr) event).zzab();
                zze changeEvent = new zze(trackingEntry);
                ((zzl) listener).zza(changeEvent);
                return;
            // An unknown type, for example 5, is logged through wfmt and no listener is called.
            default:
                zzee.zzah().wfmt("EventCallback", "Unexpected event: %s", event);
                return;
        }
    }
}
