package f.x.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Counts steps with the step counter sensor, which reports the total number of steps since boot.
 * The first reading after registering only sets the baseline; each later reading adds the steps
 * taken since the previous reading to CURRENT_STEP.
 */
public class StepSensorPedometer extends StepSensorBase {
	/** The last total seen from the sensor, or -1 before the first reading. */
	private long lastTotal = -1;

	public StepSensorPedometer(Context context) {
		super(context);
	}

	@Override
	protected void registerStepListener() {
		lastTotal = -1;
		Sensor sensor = null;
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		}
		isAvailable = sensor != null
				&& sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long total = (long) event.values[0];
		if (lastTotal >= 0 && total > lastTotal) {
			CURRENT_STEP += (int) (total - lastTotal);
			updateStep(CURRENT_STEP);
		}
		lastTotal = total;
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
