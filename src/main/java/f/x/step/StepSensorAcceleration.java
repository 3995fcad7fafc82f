package f.x.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Counts steps from the accelerometer with a peak detector on the magnitude of the acceleration.
 * A step is a peak (the magnitude rose and then falls) whose value is more than PEAK_THRESHOLD
 * above gravity, at least MIN_STEP_INTERVAL_NS after the previous step.
 */
public class StepSensorAcceleration extends StepSensorBase {
	/** How far above gravity a peak must reach, in m/s². */
	private static final float PEAK_THRESHOLD = 2.0f;
	/** Shortest time between two steps: 250 ms in ns, compared with the event timestamps. */
	private static final long MIN_STEP_INTERVAL_NS = 250000000L;

	private float lastMagnitude = -1;
	private boolean rising = false;
	private long lastStepTime = 0;

	public StepSensorAcceleration(Context context) {
		super(context);
	}

	@Override
	protected void registerStepListener() {
		Sensor sensor = null;
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		isAvailable = sensor != null
				&& sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (lastMagnitude >= 0) {
			if (magnitude > lastMagnitude) {
				rising = true;
			} else if (magnitude < lastMagnitude && rising) {
				// lastMagnitude was a peak
				rising = false;
				if (lastMagnitude > SensorManager.GRAVITY_EARTH + PEAK_THRESHOLD
						&& event.timestamp - lastStepTime >= MIN_STEP_INTERVAL_NS) {
					lastStepTime = event.timestamp;
					CURRENT_STEP++;
					updateStep(CURRENT_STEP);
				}
			}
		}
		lastMagnitude = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void unregisterStep() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
}
