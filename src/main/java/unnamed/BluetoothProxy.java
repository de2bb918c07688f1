/*
 * Gets the Bluetooth headset profile proxy asynchronously. connect asks the default adapter for
 * the proxy, and the inner listener forwards it to the subclass through onHeadsetConnected.
 * releaseProxy closes the proxy and then sets the shared listener field to null, so connect must
 * run before releaseProxy.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BluetoothProxy
{
  private BluetoothProfile.ServiceListener serviceListener = new ServiceListener();

  public abstract void onHeadsetConnected(BluetoothHeadset headset);

  public final void releaseProxy(BluetoothHeadset headset)
  {
    // A null headset is ignored, which is the case before onHeadsetConnected has delivered a
    // proxy.
    if (headset == null){
      return;
    }
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null)
      adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
    this.serviceListener = null;
  }

  public final boolean connect(Context context)
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // No default adapter means the device has no Bluetooth, which is reported as false, the same
    // as a refused request.
    if (adapter == null)
      return false;
    return adapter.getProfileProxy(context, this.serviceListener, BluetoothProfile.HEADSET);
  }

  private final class ServiceListener
    implements BluetoothProfile.ServiceListener
  {
    @Override
    public final void onServiceConnected(int profileType, BluetoothProfile profile)
    {
      // Only the headset profile, the one connect asks for, reaches onHeadsetConnected.
      if (profileType == BluetoothProfile.HEADSET)
      {
        Logger.info("BluetoothProxy: onSuccess");
        BluetoothProxy.this.onHeadsetConnected((BluetoothHeadset)profile);
      }
    }

    @Override
    public final void onServiceDisconnected(int profileType)
    {
      if (profileType == BluetoothProfile.HEADSET) {
        // A disconnect is only logged and the subclass is not told.
        Logger.info("BluetoothProxy: failure");
      }
    }
  }
}
