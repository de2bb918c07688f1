/*
 * Reads live Bluetooth audio state at each call from two sources: the AudioManager A2DP and SCO
 * routing flags, and the default adapter's headset-profile connection state. isCarBluetoothEnabled
 * also requires the user preference stored under the BLUETOOTH_CARS key to be on.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import belvevan.blogspot.com.R;

/* Queries the Bluetooth audio routing state. */
public final class HeadsetUtils {

	public static final boolean isBluetoothAudioConnected(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		boolean isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();// audio stream is being output to bluetooth A2DP
		boolean isBluetoothScoOn = audioManager.isBluetoothScoOn();// Bluetooth SCO -> Synchronous Connection-Oriented
		// Either route is enough, so A2DP on with SCO off still returns true.
		boolean isBluetoothConnected = isBluetoothA2dpOn || isBluetoothScoOn;
		Logger.info(String.format("a2dp(%s) - sco(%s) - bt(%s)", isBluetoothA2dpOn, isBluetoothScoOn, isBluetoothConnected));
		return isBluetoothConnected;
	}

	public static final boolean isBluetoothScoOn(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		boolean isOn = false;
		// A null AudioManager yields false instead of an exception.
		if (audioManager != null) {
			isOn = audioManager.isBluetoothScoOn();
		}
		return isOn;
	}

	public static final boolean isCarBluetoothEnabled(Context context) {
		boolean isCarEnabled = CallerPrefs.getPreferences(context).getBoolean(context.getString(R.string.BLUETOOTH_CARS), false);
		// The preference is read first and && short-circuits, so audio state is only queried and
		// logged when the setting is on.
		return isCarEnabled && isBluetoothAudioConnected(context);
	}

	public static final boolean isBluetoothA2dpOn(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		boolean isOn = false;
		if (audioManager != null) {
			isOn = audioManager.isBluetoothA2dpOn();
		}
		return isOn;
	}

	/**
	 * True when a Bluetooth headset (HSP/HFP profile) is connected.
	 */
	public static final boolean isBluetoothHeadsetConnected(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			// A null adapter gives false, and any state other than STATE_CONNECTED, connecting
			// included, also gives false.
			return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
					== BluetoothProfile.STATE_CONNECTED;
		} catch (SecurityException e) {
			return false;
		}
	}
}
