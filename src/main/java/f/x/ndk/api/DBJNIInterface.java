/*
 * Static bridge between the game's native and Lua side and Android. It declares native methods
 * that call into native code, and offers static methods that report device, network, battery,
 * storage and platform data, forward game requests and store settings. Most methods find the
 * current activity through AppManager and act only when it is a GameAcitivity; otherwise they do
 * nothing or return a default value. Requests such as login, pay, reboot or exit are not carried
 * out here; each becomes a Message with a numeric what code, queued on that activity's dbHandler.
 * Push settings go to the Cocos2dxPrefsFile shared preferences, and notchHeight is static state
 * filled in by a runnable posted to the decor view.
 */
package f.x.ndk.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import f.x.AppManager;
import f.x.db.DBManager;
import f.x.location.LocationManager;
import f.x.pojo.PayInfo;
import f.x.pull.obj.TaskObject;
import f.x.pull.service.PullService;
import f.x.sdk.ui.ErrorActivity;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.PhoneTools;
import f.x.tools.net.NetTools;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DBJNIInterface {

	public static final String TAG = "JNIInterface";

	/**
	 * These four are implemented in a native library, which must be loaded before any of them is
	 * called or the call throws UnsatisfiedLinkError.
	 */
	public native static void dbInitSDKFinished();

	public native static String dbGetUserInfo();

	public native static void dbShowSoftInputHandler();

	public native static void dbHideSoftInputHandler();

	/**
	 * Reads AppManager's current activity on every call, so callers that invoke this several times
	 * in a row can see different results if the activity changes in between; returns null for any
	 * activity that is not a GameAcitivity.
	 */
	public static GameAcitivity getGameAcitivity() {
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity instanceof GameAcitivity) {
			return (GameAcitivity) activity;
		}
		return null;
	}

	/**
	 * Queues what=7 on the GameAcitivity's dbHandler. The codes sent in this class are 0 from
	 * dbRebootJNI, 1 login, 2 home, 3 pay, 4 install APK, 5 init SDK, 7 exit and 8 logout; their
	 * handling lives in the handler, and nothing is queued without a current GameAcitivity.
	 */
	public static void dbGotoExitSDKJNI() {
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 7;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoLogoutSDKJNI() {
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 8;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static int dbGetInitSDKState() {
		return AppManager.getAppManager().getSDKInitState();
	}

	public static void dbGotoInitSDKJNI() {
		Log.v(TAG, "GotoInitSDKJNI");
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 5;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoHomeJNI() {
		Log.v(TAG, "GotoHomeJNI");
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 2;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static void dbRebootJNI() {
		Log.v(TAG, "RebootJNI");
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 0;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoLoginJNI() {
		Log.v(TAG, "GotoLoginJNI");
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 1;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	/**
	 * The PayInfo is parsed from the JSON before the activity check, so parsing happens even when
	 * the message is then dropped; the parsed object travels as msg.obj with what=3.
	 */
	public static void dbGotoPayJNI(String jsonStr) {
		Log.v(TAG, "GotoPayJNI");
		PayInfo info = new PayInfo(jsonStr);
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = info;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	/**
	 * The path string is passed unchanged as msg.obj under what=4.
	 */
	public static void dbInstallAPKJNI(String path) {
		Log.v(TAG, "InstallAPKJNI");
		if (getGameAcitivity() != null) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = path;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}

	public static String getLoginMsgJNI() {
		return AppManager.getAppManager().getLoginMsg();
	}

	public static void setLoginMsgJNI(String msg) {
		AppManager.getAppManager().setLoginMsg(msg);
	}

	public static String getPhoneModelJNI() {
		return AppManager.getAppManager().getSettingInfo().getMODEL();
	}

	public static String getAppVersionJNI() {
		return AppManager.getAppManager().getPlatformInfo().getVersion();
	}

	/**
	 * Returns 1 when NetTools throws; the activity, which may be null, is handed to NetTools as
	 * is.
	 */
	public static int getNetTypeJNI() {
		int type = 1;
		try {
			type = NetTools.getNetConnectionType(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * The Wi-Fi and LTE level getters both fall back to 0 if NetTools throws.
	 */
	public static int getWifiLevelJNI() {
		int level = 0;
		try {
			level = NetTools.GetWifiLevel(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	public static int getLteLevelJNI() {
		int level = 0;
		try {
			level = NetTools.getLteLevel(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	public static int getBatteryLevelJNI() {
		if (getGameAcitivity() == null) {
			return 0;
		}
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
		// last value without subscribing to updates.
		Intent batteryInfoIntent = getGameAcitivity()
				.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer percentage from level and scale, e.g. level 37 with scale 50 gives 3700 / 50 =
		// 74.
		int charge = level * 100 / scale;
		Log.v(TAG, "当前电量：" + charge + "");
		return charge;
	}

	public static int getBatteryStatusJNI() {
		if (getGameAcitivity() == null) {
			return 0;
		}
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = getGameAcitivity().registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// FULL counts as charging as well, so a full battery reports 1; any other status,
		// including the -1 default for a missing extra, reports 0.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;

		return isCharging ? 1 : 0;
	}

	public static int getSDKTypeJNI() {
		return AppManager.getAppManager().getPlatformInfo().getSdkType();
	}

	public static int getStorageFreeSizeJNI() {
		return FileTools.getAvailableSize();
	}

	public static String getLocalMacAddressJNI() {
		return PhoneTools.getLocalMacAddress();
	}

	public static String getSDKNameJNI() {
		return AppManager.getAppManager().getPlatformInfo().getName();
	}

	public static String getGameMark() {
		return AppManager.getAppManager().getPlatformInfo().getGameMark();
	}

	public static String getGameFlag() {
		return AppManager.getAppManager().getPlatformInfo().getGameFlag();
	}

	public static String getSubChannel() {
		return AppManager.getAppManager().getPlatformInfo().getSubChannel();
	}

	public static float getAvailMemoryJNI() {
		return PhoneTools.getAvailMemory();
	}

	public static String getSDPathJNI() {
		return FileTools.getExternalStorageDirectory();
	}

	public static String getGameDocPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameDir();
	}

	public static String getGameResPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameResDir();
	}

	public static String getGameLibPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameLibDir();
	}

	public static void doNativeCrash4JNI() {
		Log.e(TAG, "NativeCrashJNI");
		// Uses the current activity of any type, not only a GameAcitivity, both as the Intent's
		// context and to start ErrorActivity; the extras carry a crash marker plus log upload
		// settings read from SettingInfo.
		Intent intent = new Intent(AppManager.getAppManager().getCurActivity(), ErrorActivity.class);
		intent.putExtra("REPORT_CONTENT", "doNativeCrash4JNI");
		intent.putExtra("UPLOAD_LOG_FILE_URL", AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl());
		intent.putExtra("LOG_FILE_NAME", AppManager.getAppManager().getSettingInfo().getLogFileName());
		intent.putExtra("GAME_DOC_NAME", AppManager.getAppManager().getSettingInfo().getGameDir());
		String logZipName = AppManager.getAppManager().getSettingInfo().getLogZipName();
		intent.putExtra("LOG_ZIP_NAME", logZipName);
		String logDirName = AppManager.getAppManager().getSettingInfo().getLogDirName();
		intent.putExtra("LOG_DIR_NAME", logDirName);
		AppManager.getAppManager().getCurActivity().startActivity(intent);
	}

	public static void doAction2SDKJNI(String json) {
		try {
			// Expects a JSON object with string fields action and parameter. A missing field or
			// malformed JSON raises JSONException, which is caught, so the request is silently
			// dropped.
			JSONObject jsonObject = new JSONObject(json);
			String action = jsonObject.getString("action");
			String parameter = jsonObject.getString("parameter");

			// Only the action "web" is handled here, by opening parameter as a URI with
			// ACTION_VIEW; every other action goes to GameAcitivity.doActionFromGame.
			if(action.equals("web")){
				Uri uri = Uri.parse(parameter);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				AppManager.getAppManager().getCurActivity().startActivity(it);
			} else {
				if (getGameAcitivity() != null) {
					getGameAcitivity().doActionFromGame(action, parameter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the telephony device id first and the Wi-Fi MAC address only when that id is null. Any
	 * exception turns the result into the fixed string "110", and the final null check means
	 * callers get an empty string, never null.
	 */
	public static String getTelephonyIMEI() {
		String IMEI = "";
		try {
			TelephonyManager telephonyManager = null;
			Activity activity = AppManager.getAppManager().getCurActivity();
			if (activity != null) {
				telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if(telephonyManager != null) {
				IMEI = telephonyManager.getDeviceId();
			}
			if(IMEI == null) {
				IMEI = "";
				if (activity != null) {
					WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					if (wifi != null) {
						WifiInfo info = wifi.getConnectionInfo();
						if (info != null) {
							IMEI = info.getMacAddress();
						}
					}
				}
			}
		} catch(Exception e) {
			IMEI = "110";
		}
		if(IMEI == null) {
			IMEI = "";
		}
		return IMEI;
	}

	public static String getOSVersion() {
		String osVersion = "unknow";
		try {
			// SDK_INT as a decimal string, e.g. API level 28 gives "28"; getStatusBarHeight parses
			// it back with Integer.parseInt.
			osVersion = Build.VERSION.SDK_INT + "";
		} catch (Exception e) {
			DBLog.e("getOSVersion Error");
		}
		return osVersion;
	}

	public static String getCPUAPI() {
		String CPUAPI = "unknow";
		try {
			// Build.CPU_ABI is returned; "unknow" remains only if reading it throws.
			CPUAPI = Build.CPU_ABI;
		} catch (Exception e) {
		}
		return CPUAPI;
	}

	public static void setPushMsg(String values) {
		DBLog.w("setPushMsg:" + values);
		try {
			// values must parse as a JSON array. DBManager is initialised with the current
			// GameAcitivity before the tasks are inserted, and any failure is only printed.
			JSONArray tasks = new JSONArray(values);
			DBManager.initDBManager(getGameAcitivity());
			DBManager.getDBManager().insertData2TaskTable(tasks);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void initPushManager() {
		GameAcitivity activity = getGameAcitivity();
		if (activity != null) {
			// Starts PullService with the GameAcitivity as context; nothing starts if no
			// GameAcitivity is current.
			activity.startService(new Intent(activity, PullService.class));
		}
	}
	
	public static void cancelTask2Push(String selection) {
		DBLog.w("cancelTask2Push:" + selection);
		if (getGameAcitivity() != null) {
			DBManager.initDBManager(getGameAcitivity());
			List<TaskObject> list = null;
			try {
				// selection is passed to getTask2TaskTable to pick tasks. If the query throws,
				// list stays null and nothing is cancelled; otherwise each returned task is
				// cancelled one at a time.
				list = DBManager.getDBManager().getTask2TaskTable(selection);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if(list != null) {
				for(TaskObject task : list) {
					DBManager.getDBManager().cancelData2TaskTable(task);
				}
			}
		}
	}

	public static void pushSwitch(int pushFlag) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// true only for pushFlag exactly 1, so 0, 2 or -1 all disable. commit() writes
			// synchronously, so the value is stored before this method returns.
			editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", pushFlag == 1);
			editor.commit();
		}
	}
	
	public static void pushSoundSwitch(int pushFlag) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Same rule as pushSwitch, but for the sound key in the same preferences file.
			editor.putBoolean("SETTINGS_SOUND_ENABLED", pushFlag == 1);
			editor.commit();
		}
	}

	public static void setPullHost(String host) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The host string is stored as given, with no parsing or validation.
			editor.putString("SETTINGS_PULL_HOST", host);
			editor.commit();
		}
	}
	
	public static void getLocationMsg() {
		if (getGameAcitivity() != null) {
			// Starts a location request through LocationManager; nothing is returned here.
			LocationManager.getLocation(getGameAcitivity());
		}
	}
	
	public static void setLocationMsg(String json) {
		if (getGameAcitivity() != null) {
			// Calls the Lua global DBLocationMsgCallback with the JSON string and discards the int
			// it returns; nothing is called when no GameAcitivity is current.
			Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt("DBLocationMsgCallback", json);
		}
	}
	
	public static void vibrate(int millisecond) {
		if (getGameAcitivity() != null) {
			Vibrator vib = (Vibrator) getGameAcitivity().getSystemService(Context.VIBRATOR_SERVICE);
			// The int milliseconds value widens to the long that Vibrator.vibrate takes.
			vib.vibrate(millisecond);
		}
	}

	public static String getSystemTTFs() {
		String ttfs = "";
		try {
			String ttfPath = File.separatorChar + "system" + File.separatorChar + "fonts";
			File ttfDir = new File(ttfPath);
			// File.list returns null when the path is not a readable directory, which leaves the
			// result empty.
			String[] names = ttfDir.list();
			if (names != null) {
				for (int i = 0; i < names.length; i ++) {
					// Each entry becomes its full path followed by '|', so a non-empty result ends
					// with the separator, e.g. A.ttf and B.ttf give
					// "/system/fonts/A.ttf|/system/fonts/B.ttf|".
					ttfs += ttfPath + File.separatorChar + names[i] + "|";
				}
			}
		} catch(Exception e) {

		}
		return ttfs;
	}

	public static String getPhoneIMEI() {
		String IMEI = "";
		try {
			TelephonyManager telephonyManager = null;
			Activity activity = AppManager.getAppManager().getCurActivity();
			if (activity != null) {
				telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if(telephonyManager != null) {
				// Below LOLLIPOP it uses getDeviceId. From LOLLIPOP on it looks up a public no-arg
				// getImei by reflection, and if that method is absent the NoSuchMethodException is
				// caught and the result is an empty string.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					IMEI = telephonyManager.getDeviceId();
				} else {
					Class<?> clazz = telephonyManager.getClass();
					Method method = clazz.getMethod("getImei");
					IMEI = (String) method.invoke(telephonyManager);
				}
			}
			if(IMEI == null) {
				IMEI = "";
			}
		} catch(Exception e) {
			IMEI = "";
		}
		return IMEI;
	}

	public static String getPhoneMAC() {
		String MAC = "";
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity != null) {
			try {
				WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						// An empty string is returned when there is no activity, Wi-Fi service or
						// connection info, when the call throws, or when the address is null.
						MAC = info.getMacAddress();
					}
				}
			} catch (Exception e) {

			}
		}
		if(MAC == null) {
			MAC = "";
		}
		return MAC;
	}

	public static String getPhoneIMSI() {
		String imsi = "";
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity != null) {
			try {
				TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// Unlike the IMEI and MAC getters, a null from getSubscriberId is returned as
					// is, not turned into an empty string.
					imsi = tm.getSubscriberId();
				}
			} catch (Exception e) {

			}
		}
		return imsi;
	}

	public static void openURL(String curUrl) {
		Cocos2dxActivity.openURL(curUrl);
	}

	public static int getStepCount() {
		Log.v(TAG, "getStepCount");
		int step = 0;
		// All three step getters return 0 when no GameAcitivity is current and otherwise return
		// the activity's own count.
		if (getGameAcitivity() != null) {
			step = getGameAcitivity().getStepCount();
		}
		return step;
	}

	public static int getYesterdayStepCount() {
		Log.v(TAG, "getYesterdayStepCount");
		int step = 0;
		if (getGameAcitivity() != null) {
			step = getGameAcitivity().getYesterdayStepCount();
		}
		return step;
	}

	public static int getTodayStepCount() {
		Log.v(TAG, "getTodayStepCount");
		int step = 0;
		if (getGameAcitivity() != null) {
			step = getGameAcitivity().getTodayStepCount();
		}
		return step;
	}

	/**
	* 判断是否是刘海屏
	*/
	public static boolean isNotchScreen(Window window) {
		boolean ret = false;
		// getRootWindowInsets is null until the decor view is attached, so an early call reports
		// no notch. Otherwise any cutout with a non-null rect list counts.
		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets != null) {
			DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			if (displayCutout != null) {
				if (displayCutout.getBoundingRects() != null) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public static int getNotchHeight(Window window) {
		int ret = 0;
		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets != null) {
			DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			if (displayCutout != null) {
				if (displayCutout.getBoundingRects() != null) {
					// The safe inset top is how far the top cutout reaches into the window, e.g.
					// 80 px for an 80 px notch; 0 when there are no insets or no cutout.
					ret = displayCutout.getSafeInsetTop();//高度
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the system status_bar_height dimension in pixels, not a cutout size, or 0 when the
	 * resource id is not found or no GameAcitivity is current.
	 */
	public static int getNotchHeight2() {
		int result = 0;
		if (getGameAcitivity() == null) {
			return result;
		}
		// getIdentifier returns 0 when the resource name is not found, hence the > 0 check.
		int resourceId = getGameAcitivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getGameAcitivity().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Only ever grows: the posted runnable replaces it only with a larger rect height. It
	 * therefore holds the largest height measured so far and stays 0 until a runnable has run.
	 */
	public static int notchHeight = 0;
	/**
	* 获得刘海屏高度
	*/
	public static void getCutoutLengthAndroidP(Context context, final Window window) {

		View decorView = window.getDecorView();
		if (decorView != null) {
			// The measurement is posted to the decor view, so it runs later on the UI thread after
			// pending layout, when root insets are more likely to be set. Callers get no return
			// value and must read notchHeight afterwards.
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
					if (windowInsets != null) {
						DisplayCutout displayCutout = windowInsets.getDisplayCutout();
						if (displayCutout != null) {
							List<Rect> rects = displayCutout.getBoundingRects();
							if (rects != null && rects.size() > 0) {
								// only the first cutout rect is checked
								Iterator<Rect> iterator = rects.iterator();
								if (iterator.hasNext()) {
									Rect rec = iterator.next();
									if (rec.height() > notchHeight) {
										notchHeight = rec.height();
										Log.d("hwj","**getCutoutLengthAndroidP**" + notchHeight);
									}
								}
							}
						}
					}
				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static int getStatusBarHeight() {
		int result = 0;
		// A non-zero value needs API 28 or later, a current GameAcitivity and a reported cutout.
		// The value is then the status bar dimension from getNotchHeight2, not the cutout size;
		// e.g. API 27 returns 0 even on a notched device.
		if( Integer.parseInt(getOSVersion()) >= Build.VERSION_CODES.P && getGameAcitivity() != null ){
			if (isNotchScreen(getGameAcitivity().getWindow())) {
				result = getNotchHeight2();
			}
		}
		Log.d("hwj","**getStatusBarHeight**" + result);
		return result;
	}

}
