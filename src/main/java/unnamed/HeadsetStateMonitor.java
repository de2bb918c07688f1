package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.CountDownTimer;

/**
 * Watches the Bluetooth headset while a voice screen listens: its connection (ACL events, or the
 * headset profile from API 11) and its SCO audio, reported to the four callbacks. BaseVoiceActivity
 * starts it; stop() undoes that start.
 */
public abstract class HeadsetStateMonitor {

    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    public final AudioManager audioManager;
    public boolean started;
    public boolean modeChanged;
    public boolean scoTimerStarted;
    private BluetoothProfile headsetProxy;

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();

    public abstract void onHeadsetConnected();

    public abstract void onHeadsetDisconnected();

    /** Below API 11: the headset's ACL connection and its SCO audio state. */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                onHeadsetConnected();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                onHeadsetDisconnected();
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)
                    || AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    onScoAudioDisconnected();
                }
            }
        }
    };

    /** From API 11: the headset profile's proxy comes and goes with the headset. */
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            headsetProxy = proxy;
            onHeadsetConnected();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            headsetProxy = null;
            onHeadsetDisconnected();
        }
    };

    /** Gives the headset 10 s to open its SCO audio, then starts it. */
    public final CountDownTimer scoTimer;

    public HeadsetStateMonitor(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.scoTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                audioManager.startBluetoothSco();
            }
        };
    }

    /** Undoes the start: receivers, timer, audio mode and headset proxy. */
    public final void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // started through the headset profile
        }
        if (scoTimerStarted) {
            scoTimer.cancel();
            scoTimerStarted = false;
        }
        if (modeChanged) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            modeChanged = false;
        }
        if (headsetProxy != null && bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
            headsetProxy = null;
        }
    }
}
