/*
 * Looks up, once when the class loads, the BluetoothHeadset methods that start and stop SCO audio
 * through a virtual voice call, and holds one headset proxy to call them on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.os.Build;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class BluetoothHeadsetHelper
{
  public static final Method startScoMethod;
  public static final Method stopScoMethod;
  private final static Class<?> HEADSET_CLASS;
  public final BluetoothHeadset headset;
  
  // looked up by reflection; null when not available
  static
  {
    HEADSET_CLASS = BluetoothHeadset.class;
    // Either field stays null when lookup finds no such public method or is denied, and
    // ReflectionUtils.invokeSafely returns its default for a null Method.
    startScoMethod = ReflectionUtils.getMethodOrNull(HEADSET_CLASS, "startScoUsingVirtualVoiceCall", BluetoothDevice.class);
    stopScoMethod = ReflectionUtils.getMethodOrNull(HEADSET_CLASS, "stopScoUsingVirtualVoiceCall", BluetoothDevice.class);
  }

  public BluetoothHeadsetHelper(BluetoothHeadset headset)
  {
    this.headset = headset;
  }
}
