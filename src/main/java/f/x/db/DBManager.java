package f.x.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.x.pull.obj.TaskObject;
import f.x.tools.DBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push task store: table task (taskId INTEGER PRIMARY KEY, type, time, title, text, shown).
 * A cancelled task has type -1; a shown task has shown 1 and is kept, so max(taskId) never drops.
 */
public class DBManager {
	private static final String DB_NAME = "PullTask.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_TASK = "task";
	private static final String TASK_ID = "taskId";
	private static final String TYPE = "type";
	private static final String TIME = "time";
	private static final String TITLE = "title";
	private static final String TEXT = "text";
	private static final String SHOWN = "shown";
	private static final int TYPE_CANCELED = -1;

	private static DBManager dbManager;
	private SQLiteOpenHelper helper;

	private DBManager(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_TASK + " ("
						+ TASK_ID + " INTEGER PRIMARY KEY, "
						+ TYPE + " INTEGER NOT NULL DEFAULT 0, "
						+ TIME + " INTEGER NOT NULL DEFAULT 0, "
						+ TITLE + " TEXT, "
						+ TEXT + " TEXT, "
						+ SHOWN + " INTEGER NOT NULL DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Creates the single instance on the first call with a context; later calls keep it.
	 */
	public static synchronized void initDBManager(Context context) {
		if (dbManager == null && context != null) {
			Context app = context.getApplicationContext();
			dbManager = new DBManager(app != null ? app : context);
		}
	}

	/** Null until initDBManager was called with a context. */
	public static synchronized DBManager getDBManager() {
		return dbManager;
	}

	/**
	 * Rows of table task matching the WHERE fragment selection (null for all), by taskId.
	 */
	public List<TaskObject> getTask2TaskTable(String selection) {
		List<TaskObject> list = new ArrayList<TaskObject>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_TASK, null, selection, null,
				null, null, TASK_ID);
		try {
			while (cursor.moveToNext()) {
				list.add(new TaskObject(
						cursor.getString(cursor.getColumnIndexOrThrow(TASK_ID)),
						cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)),
						cursor.getLong(cursor.getColumnIndexOrThrow(TIME)),
						cursor.getString(cursor.getColumnIndexOrThrow(TITLE)),
						cursor.getString(cursor.getColumnIndexOrThrow(TEXT))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Stores each task object {taskId, time, title, text, type} of the array. taskId (a number)
	 * and time (millis) are required; an entry without them is skipped. title and text default to
	 * "", type to 0. A taskId already stored (also as a cancellation) is left as it is.
	 */
	public void insertData2TaskTable(JSONArray tasks) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < tasks.length(); i++) {
				try {
					JSONObject task = tasks.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put(TASK_ID, task.getLong(TASK_ID));
					values.put(TYPE, task.optInt(TYPE, 0));
					values.put(TIME, task.getLong(TIME));
					values.put(TITLE, task.optString(TITLE, ""));
					values.put(TEXT, task.optString(TEXT, ""));
					values.put(SHOWN, 0);
					db.insertWithOnConflict(TABLE_TASK, null, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				} catch (JSONException e) {
					DBLog.w("insertData2TaskTable skips entry " + i + ": " + e.getMessage());
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void cancelData2TaskTable(TaskObject task) {
		cancelData2TaskTableById(task.getTaskId());
	}

	/**
	 * Sets type -1 on the task. An id not yet stored gets a cancelled row of its own, so the
	 * cancelled max id advances and a later insert of that id is ignored. taskId must be a number.
	 */
	public void cancelData2TaskTableById(String taskId) {
		long id = Long.parseLong(taskId.trim());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TASK_ID, id);
		values.put(TYPE, TYPE_CANCELED);
		// Adds the cancelled row when the id is new, then cancels the stored row either way.
		db.insertWithOnConflict(TABLE_TASK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		values.remove(TASK_ID);
		db.update(TABLE_TASK, values, TASK_ID + " = ?", new String[] { String.valueOf(id) });
	}

	/** Marks the task as shown; the row is kept. */
	public void setTaskShown(String taskId) {
		ContentValues values = new ContentValues();
		values.put(SHOWN, 1);
		helper.getWritableDatabase().update(TABLE_TASK, values, TASK_ID + " = ?",
				new String[] { taskId });
	}
}
