/*
 * Log helpers under one tag that print only while AppManager's print-log flag is set.
 */
package f.x.tools;

import android.util.Log;

import f.x.AppManager;

/**
 * 日志工具，只有 AppManager.setPrintLog(true) 时才输出
 */
public class DBLog {

	public static final String TAG = "DBLog";

	public static void e(String msg) {
		// The flag is checked on each call, so logging can be switched on or off while the app
		// runs.
		if (AppManager.getAppManager().isPrintLog()) {
			Log.e(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.v(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.w(TAG, msg);
		}
	}
}
