/*
 * Listens to the proximity sensor and calls onNear once readings change quickly enough, then
 * unregisters itself. Each event that arrives within one second of the previous event and differs
 * from the last value lowers nearCount. A gap longer than a second resets nearCount to maxCount.
 * The constructor sets both counts to 1, so one changed value within a second of the previous
 * event fires the listener.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ProximitySensor {
    public interface ProximityListener {
        void onNear();
    }

    /**
     * Wall-clock milliseconds of the last event; its initial 0 makes the first event always fall
     * outside the one-second window and reset the count.
     */
    long lastChangeTime;
    ProximityListener listener = null;
    /**
     * The default of 2 for both counts is replaced with 1 by the constructor.
     */
    int maxCount = 2;
    int nearCount = 2;
    private SensorManager sensorManager = null;
    private SensorEventListener sensorListener = new SensorEventListener() {
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public final void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float value = sensorEvent.values[0];
                long now = System.currentTimeMillis();
                // count changes within a second, otherwise start over
                if (ProximitySensor.this.lastChangeTime + 1000 >= now) {
                    if (value != ProximitySensor.this.lastValue) {
                        ProximitySensor.this.nearCount--;
                    }
                } else {
                    ProximitySensor.this.nearCount = ProximitySensor.this.maxCount;
                }
                ProximitySensor.this.lastValue = value;
                ProximitySensor.this.lastChangeTime = now;
                // Without a listener the count keeps falling and nothing fires. With one, the
                // sensor listener is unregistered right after onNear.
                if (ProximitySensor.this.nearCount <= 0 && ProximitySensor.this.listener != null) {
                    Logger.debug("prox activated ...");
                    ProximitySensor.this.listener.onNear();
                    ProximitySensor.this.close();
                }
            }
        }
    };
    float lastValue = -1.0f;

    public ProximitySensor(SensorManager sensorManager, ProximityListener proximityListener) {
        this.listener = proximityListener;
        this.nearCount = 1;
        this.maxCount = 1;
        if (sensorManager != null) {
            this.sensorManager = sensorManager;
            // With a null manager nothing is registered and close does nothing.
            this.sensorManager.registerListener(this.sensorListener,
                    this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void close() {
        if (this.sensorManager != null) {
            Logger.debug("Proximity.close()");
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }
}
