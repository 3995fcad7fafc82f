/*
 * Counts steps from a sensor listener and stores them per calendar day in a SQLite table through
 * TodayStepDBHelper. Subclasses supply registerStepListener and unregisterStep, and registerStep
 * obtains the SensorManager before calling that hook. updateStep batches values and inserts one
 * row on every 31st call, so a day can hold many rows, which getStepCountByDate adds up.
 * clearCapacity removes rows dated more than a day before today. Dates are kept as yyyy-MM-dd
 * strings formatted in the device's default time zone.
 */
package f.x.step;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 计步传感器基类：注册传感器监听，并将步数按日期存入数据库
 */
public abstract class StepSensorBase implements SensorEventListener {
	/** 传感器管理器 */
	public SensorManager sensorManager;
	/** 是否支持获取传感器 */
	public boolean isAvailable = false;
	/** 老的步数：当前步数 */
	public static int CURRENT_STEP = 0;

	public static final String TABLE_NAME = "step";
	public static final String STEP = "step";
	public static final String DATE = "date";
	private static final String SQL_QUERY_ALL = "SELECT * FROM step";
	private static final String SQL_QUERY_STEP_BY_DATE = "SELECT * FROM step WHERE date = ?";
	private static final String SQL_DELETE_BY_DATE = "DELETE FROM step WHERE date = ?";
	private static final String DATE_PATTERN_YYYY_MM_DD = "yyyy-MM-dd";
	/**
	 * With mDbSaveCount starting at 0, calls 1 to 30 only increment it and call 31 saves, so one
	 * row is inserted per 31 updates.
	 */
	private static final int DB_SAVE_COUNTER = 30;
	protected Context context;
	public String mDate;
	private int mDbSaveCount = 0;
	private TodayStepDBHelper databaseHelper;

	public StepSensorBase(Context context) {
		this.context = context;
		databaseHelper = new TodayStepDBHelper(context);
	}

	/**
	 * 获得步数
	 */
	public int getLiveStep() {
		System.out.println("------------------------姝ユ暟閾峰彇---->>>"
				+ String.valueOf(CURRENT_STEP));
		return CURRENT_STEP;
	}

	/** 注册运动步数监听器 */
	public boolean registerStep() {
		// Drops any earlier registration first, so calling registerStep twice does not leave this
		// listener registered twice.
		if (sensorManager != null) {
			// 注销监听器
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		registerStepListener();
		// Reports whatever isAvailable holds after the subclass hook has run.
		return isAvailable;
	}

	/**
	 * 步数更新，每隔 DB_SAVE_COUNTER 次保存一次
	 */
	public void updateStep(int StepSum) {
		System.out.println("------------------------姝ユ暟鏇存柊---->>>"
				+ String.valueOf(StepSum));
		if (DB_SAVE_COUNTER > mDbSaveCount) {
			mDbSaveCount++;
		} else {
			mDbSaveCount = 0;
			saveStep(StepSum);
			// After each stored batch the shared static count restarts at zero, so getLiveStep
			// returns 0 until something raises it again.
			CURRENT_STEP = 0;
		}
	}

	public abstract void unregisterStep();

	protected abstract void registerStepListener();

	/** 储存步数 */
	public void saveStep(int StepCounter) {
		mDate = getTodayDate();
		ContentValues values = new ContentValues();
		values.put(DATE, mDate);
		values.put(STEP, StepCounter);
		// Always inserts a new row instead of updating one, so a day's total is the sum of every
		// row carrying that date.
		databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/** 清理缓存的数据表 */
	public void clearCapacity() {
		long todayMills = DateUtils.getDateMillis(getTodayDate(),
				DATE_PATTERN_YYYY_MM_DD);
		Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(
				SQL_QUERY_ALL, new String[] {});
		List<String> shouldBeDeleted = new ArrayList<String>();
		// Dates are gathered first and deleted only after the cursor is closed; the contains check
		// keeps one entry per date, because one date can span many rows.
		while (cursor.moveToNext()) {
			String date = cursor.getString(cursor.getColumnIndex(DATE));
			long dueDateMills = DateUtils.getDateMillis(date,
					DATE_PATTERN_YYYY_MM_DD);
			// Today's and yesterday's rows stay; older ones are deleted.
			if (todayMills - dueDateMills > android.text.format.DateUtils.DAY_IN_MILLIS) {
				if (!shouldBeDeleted.contains(date)) {
					shouldBeDeleted.add(date);
				}
			}
		}
		cursor.close();
		for (String date : shouldBeDeleted) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL(SQL_DELETE_BY_DATE, new String[] { date });
		}
	}

	protected String getTodayDate() {
		return getDateString(System.currentTimeMillis());
	}

	protected String getDateString(long inputDate) {
		Date date = new Date(inputDate);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_YYYY_MM_DD);
		return sdf.format(date);
	}

	public int getYesterdayStepCount() {
		// Subtracting one day's milliseconds from the current time and formatting the result gives
		// yesterday's date string.
		long dateMills = System.currentTimeMillis() - android.text.format.DateUtils.DAY_IN_MILLIS;
		return getStepCountByDate(getDateString(dateMills));
	}

	public int getTodayStepCount() {
		return getStepCountByDate(getTodayDate());
	}

	private int getStepCountByDate(String date) {
		int stepCount = 0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(SQL_QUERY_STEP_BY_DATE, new String[] { date });
		while (cursor.moveToNext()) {
			// The compound assignment narrows each long to int; with no matching rows the loop
			// never runs and the method returns 0.
			stepCount += cursor.getLong(cursor.getColumnIndex(STEP));
		}
		cursor.close();
		return stepCount;
	}
}
