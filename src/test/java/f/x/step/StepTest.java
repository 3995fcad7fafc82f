/*
 * Tests step counting through Robolectric's sensor shadows. game() registers a fake sensor of one
 * type, zeroes CURRENT_STEP and starts ZTActivity, which registers a listener. send() delivers a
 * reading to every listener, turning its millisecond time into nanoseconds. The bridge getters
 * read the results, with today's and yesterday's totals kept in the TodayStepDBHelper table.
 * screen holds the last activity so a test can destroy it and check the cleanup.
 */
package f.x.step;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.nortara.xlcs4.qipa.ZTActivity;

import f.x.ndk.api.DBJNIInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepTest {

	static ShadowSensorManager sm() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
	}

	static ActivityController<ZTActivity> screen;

	static Sensor game(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		sm().addSensor(s);
		// CURRENT_STEP is static and outlives an activity, so it is zeroed before each new one.
		StepSensorBase.CURRENT_STEP = 0;
		screen = Robolectric.buildActivity(ZTActivity.class).setup();
		return s;
	}

	static void send(Sensor s, long ms, float... v) {
		sm().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v)
				.setTimestamp(ms * 1000000L).build());
	}

	static int all() {
		return DBJNIInterface.getStepCount() + DBJNIInterface.getTodayStepCount()
				+ DBJNIInterface.getYesterdayStepCount();
	}

	@Test
	public void stepsCountedAndSavedByDate() {
		StepSensorBase.CURRENT_STEP = 0;
		Robolectric.buildActivity(ZTActivity.class).setup();
		// No sensor has been added yet, so this activity registers no listener.
		assertTrue(sm().getListeners().isEmpty());
		assertEquals(0, all());
		Sensor s = game(Sensor.TYPE_STEP_COUNTER);
		// the first reading is the sensor's total since boot: no steps
		send(s, 0, 1000);
		assertEquals(0, DBJNIInterface.getStepCount());
		send(s, 0, 1005);
		assertEquals(5, DBJNIInterface.getStepCount());
		for (int i = 1; i < 30; i++) {
			send(s, 0, 1005 + i);
		}
		// Each reading counts against the first: 1034 minus 1000 gives 34.
		assertEquals(34, DBJNIInterface.getStepCount());
		assertEquals(0, DBJNIInterface.getTodayStepCount());
		// once DB_SAVE_COUNTER updates are counted, the next one saves the steps and starts counting again
		send(s, 0, 1035);
		// Here 1035 is the 32nd reading, the 31st after the baseline. Its 35 steps move to today's
		// total and the count restarts.
		assertEquals(0, DBJNIInterface.getStepCount());
		assertEquals(35, DBJNIInterface.getTodayStepCount());
		// days ago and steps: yesterday's 7 and 8, and 9 from the day before
		for (int[] row : new int[][] { { 1, 7 }, { 1, 8 }, { 2, 9 } }) {
			ContentValues v = new ContentValues();
			// Dates are local yyyy-MM-dd strings, each day 86,400,000 ms further back from now.
			v.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - row[0] * 86400000L)));
			v.put("step", row[1]);
			new TodayStepDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("step", null, v);
		}
		// Yesterday's rows are summed, 7 + 8 = 15. The row from two days ago is left out.
		assertEquals(15, DBJNIInterface.getYesterdayStepCount());
		assertEquals(35, DBJNIInterface.getTodayStepCount());
		// leaving the game screen deletes the rows before yesterday
		screen.destroy();
		assertEquals(15, DBJNIInterface.getYesterdayStepCount());
		assertEquals(35, DBJNIInterface.getTodayStepCount());
		// Same-format date strings sort as dates, so "date < today" counts the two yesterday rows
		// that remain.
		assertEquals(2, DatabaseUtils.queryNumEntries(new TodayStepDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "step", "date < ?",
				new String[] { new SimpleDateFormat("yyyy-MM-dd").format(new Date()) }));
	}

	@Test
	public void accelerometerCountsPeaks() {
		Sensor s = game(Sensor.TYPE_ACCELEROMETER);
		// peaks over gravity + 2 count once per 250 ms: a step, one too soon, one too low, a step
		float[] z = { 10, 13, 10, 13, 10, 11, 10, 13, 10 };
		long[] ms = { 1000, 1050, 1100, 1150, 1200, 1500, 1550, 1600, 1650 };
		for (int i = 0; i < z.length; i++) {
			send(s, ms[i], 0, 0, z[i]);
		}
		// At 1050 the 13 counts. At 1150 it is only 100 ms later, and 1500's 11 is too low. At
		// 1600 it is 550 ms after the last step and counts, giving 2.
		assertEquals(2, DBJNIInterface.getStepCount());
		// leaving the game screen unregisters the sensor
		screen.destroy();
		assertTrue(sm().getListeners().isEmpty());
	}
}
