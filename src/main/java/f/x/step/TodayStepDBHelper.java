/*
 * Opens TodayStep.db and creates the step table, using the table and column names from
 * StepSensorBase constants. _id increments on its own, so a new count is inserted without an ID.
 */
package f.x.step;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The step database: table step (_id, date "yyyy-MM-dd", step), one row per saved count.
 */
public class TodayStepDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "TodayStep.db";
	private static final int DB_VERSION = 1;

	public TodayStepDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + StepSensorBase.TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ StepSensorBase.DATE + " TEXT, "
				+ StepSensorBase.STEP + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION runs this step, which drops the table with every saved count before
		// recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + StepSensorBase.TABLE_NAME);
		onCreate(db);
	}
}
