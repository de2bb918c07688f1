/*
 * Keeps a public facingTop flag that callbacks from an OrientationDetector, built over the system
 * SensorManager for Side.TOP, set true when that side is reached and false when it is left.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;

public final class TopSensorMonitor {
	//state variable
    public boolean facingTop = false;

    //framework variable
    public OrientationDetector sensorDetector = null;
    
    /**
     * Initializes a new instance of this class.
     * 
     * @param context
     * 	the context 
     */
	public TopSensorMonitor(Context context) {
		/*
		 * Initialize the sensors
		 */
		if (context != null) {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			// Without a context or a sensor service no detector is built, so sensorDetector stays
			// null and facingTop stays false.
			if (sensorManager != null) {
				sensorDetector =new OrientationDetector(sensorManager, OrientationDetector.Side.TOP, true,
						new OrientationDetector.OrientationCallback() {
							
							@Override
							public final void onSideReached() {
								facingTop = true;
							}
							
							@Override
							public final void onSideLeft() {
								facingTop = false;
							}
						}
				);

			}
		}
	}
}
