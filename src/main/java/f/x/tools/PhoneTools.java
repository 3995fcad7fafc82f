/*
 * Reads device facts through whichever activity AppManager reports as current, so each getter
 * falls back to a default (empty string or 0) when no activity is set.
 */
package f.x.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import f.x.AppManager;

/**
 * 设备信息，取自当前Activity
 */
public class PhoneTools {

	/**
	 * Wi-Fi 的 MAC 地址，取不到时为 ""
	 */
	public static String getLocalMacAddress() {
		String mac = null;
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity != null) {
			WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A missing Wi-Fi service or connection info leaves mac null, which the return turns
			// into an empty string.
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		}
		return mac == null ? "" : mac;
	}

	/**
	 * 可用内存，单位 MB
	 */
	public static float getAvailMemory() {
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes become MB by dividing twice by 1024: 512 << 20 bytes gives 512.0.
		return mi.availMem / 1024f / 1024f;
	}
}
