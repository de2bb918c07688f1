/*
 * Reports shakes from the accelerometer. onShakeStart fires when the squared acceleration first
 * exceeds the squared threshold. onShakeStop fires once a reading at or below the threshold comes
 * more than stopDelay (600 ms) after the latest strong reading. shakeStartTime holds that latest
 * strong reading's uptime and is 0 when no shake is in progress, so it carries both the state and
 * the timing.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public final class ShakeDetector {
    ShakeListener listener = null;
    long shakeStartTime = 0;
    long stopDelay = 0;
    /**
     * The default of 1.0 is always replaced by the constructor with the squared threshold in
     * (m/s²)².
     */
    double threshold = 1.0d;
    private SensorManager sensorManager = null;
    private SensorEventListener sensorListener = new SensorEventListener() {
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public final void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Squared magnitude of the three axes, with no square root; a device at rest gives
                // about 9.81² ≈ 96.2.
                double force = (double) (sensorEvent.values[0] * sensorEvent.values[0]) + (sensorEvent.values[1] * sensorEvent.values[1]) + (sensorEvent.values[2] * sensorEvent.values[2]);
                if (ShakeDetector.this.threshold < force) {
                    long now = SystemClock.uptimeMillis();
                    // A zero timestamp means no shake is running, so this strong reading starts
                    // one and notifies the listener once.
                    if (ShakeDetector.this.shakeStartTime == 0) {
                        ShakeDetector.this.shakeStartTime = now;
                        if (ShakeDetector.this.listener != null) {
                            ShakeDetector.this.listener.onShakeStart();
                            return;
                        }
                        return;
                    }
                    // Further strong readings only move the timestamp forward, so the stop delay
                    // counts from the last of them.
                    ShakeDetector.this.shakeStartTime = now;
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // Example: with the last strong reading at 1000 ms, a calm reading at 1500 ms does
                // nothing, and one at 1601 ms resets the timestamp to 0 and calls onShakeStop.
                if (ShakeDetector.this.shakeStartTime > 0 && now - ShakeDetector.this.shakeStartTime > ShakeDetector.this.stopDelay) {
                    ShakeDetector.this.shakeStartTime = 0;
                    if (ShakeDetector.this.listener != null) {
                        ShakeDetector.this.listener.onShakeStop();
                    }
                }
            }
        }
    };

    public ShakeDetector(SensorManager sensorManager, double threshold, ShakeListener shakeListener) {
        // The threshold is given in g and squared so it can be compared with the squared magnitude
        // without a square root. For example, threshold 1.5 gives 1.5 × 9.80665² ≈ 144.26, which is
        // exceeded when acceleration is above about 12.01 m/s².
        this.threshold = threshold * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH;
        this.stopDelay = 600;
        this.listener = shakeListener;
        // With a null manager nothing is registered and close does nothing.
        if (sensorManager != null) {
            this.sensorManager = sensorManager;
            this.sensorManager.registerListener(this.sensorListener,
                    this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void close() {
        if (this.sensorManager != null) {
            Logger.debug("Shaker.close()");
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    public interface ShakeListener {
        void onShakeStart();

        void onShakeStop();
    }
}
