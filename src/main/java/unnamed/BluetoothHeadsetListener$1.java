/*
 * Proxy callback run when a headset proxy connects. It records the headset on the owning listener
 * and wraps it in a helper. It then reflectively invokes the helper's SCO-start method on the
 * first connected device and logs the boolean result. Any exception from that step is logged and
 * swallowed, so the callback still returns normally.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import java.util.Iterator;
import java.util.List;

final class BluetoothHeadsetListener$1 extends BluetoothProxy {
	BluetoothHeadsetListener$1(final BluetoothScoManager.BluetoothHeadsetListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onHeadsetConnected(final BluetoothHeadset headset) {
		// Stored before the null check, so a null headset also replaces any earlier value on the
		// listener.
		listener.headset = headset;
		if (listener.headset != null) {
			listener.helper = new BluetoothHeadsetHelper(headset);

			try {
				final List<BluetoothDevice> devices = headset.getConnectedDevices();
				if (devices != null && devices.size() > 0) {
					final Iterator<BluetoothDevice> iterator = devices.iterator();
					// Only the first device in the list is used; any others are ignored.
					if (iterator.hasNext()) {
						final BluetoothDevice device = iterator.next();
						// Building this log line is what performs the start call; its result is
						// only logged and is not kept.
						Logger.info("startVirtualSco ... " + (device != null ? device.getName() : null) + " " + device.getClass()
								+ " " + (Boolean) ReflectionUtils.invokeSafely(listener.helper.headset, false,
										BluetoothHeadsetHelper.startScoMethod, device));
					}
				}
			} catch (final NullPointerException e) {
				Logger.error("", e);
			} catch (final Exception e) {
				Logger.error("", e);
			}
		}
	}

	final BluetoothScoManager.BluetoothHeadsetListener listener;
}
