package unnamed;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Opens the headset's SCO audio for the voice screens: its headset listener starts SCO through a
 * virtual voice call once the headset profile connects (BluetoothHeadsetListener$1), and its
 * activity starter opens a screen on the main thread (ActivityStarter$1).
 */
public final class BluetoothScoManager {

    private final Context context;

    public BluetoothScoManager(Context context) {
        this.context = context;
    }

    static Context getContext(BluetoothScoManager manager) {
        return manager.context;
    }

    /** Opens screens on the main thread. */
    public final class ActivityStarter {
        final BluetoothScoManager manager = BluetoothScoManager.this;

        public void start(Intent intent) {
            new Handler(Looper.getMainLooper()).post(new ActivityStarter$1(this, intent));
        }
    }

    /** Holds the headset profile and starts its SCO audio when it connects. */
    public final class BluetoothHeadsetListener {
        BluetoothHeadset headset;
        BluetoothHeadsetHelper helper;
        final BluetoothProxy proxy = new BluetoothHeadsetListener$1(this);

        public boolean connect() {
            return proxy.connect(context);
        }
    }
}
