package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import java.util.Iterator;
import java.util.List;

final class BluetoothHeadsetListener$1 extends BluetoothProfileListener {
	BluetoothHeadsetListener$1(final BluetoothScoManager.BluetoothHeadsetListener l) {
		super();
		listener = l;
	}

	@Override
	public final void onHeadsetConnected(final BluetoothHeadset headset) {
		listener.headset = headset;
		if (listener.headset != null) {
			listener.helper = new BluetoothHeadsetHelper(headset);

			try {
				final List<BluetoothDevice> devices;
				devices = headset.getConnectedDevices();
				if (devices != null && devices.size() > 0) {
					final Iterator<BluetoothDevice> iterator;
					iterator = devices.iterator();
					BluetoothDevice device;
					if (iterator.hasNext()) {
						device = iterator.next();
						Logger.info((new StringBuilder("startVirtualSco ... ")).append(device != null ? ((Object) (device.getName())) : device).append(" ").append(device.getClass()).append(" ").append(((Boolean) ReflectionUtils.invokeSafely(listener.helper.headset, Boolean.valueOf(false), BluetoothHeadsetHelper.startScoMethod, new Object[] {
							device
						})).booleanValue()).toString());
					}
				}
			} catch (final NullPointerException e) {
				Logger.error("", e);
			} catch (final Exception e1) {
				Logger.error("", e1);
			}
		}
	}

	final BluetoothScoManager.BluetoothHeadsetListener listener;
}
