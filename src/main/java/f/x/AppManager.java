/*
 * Process-wide singleton holding shared app state: game settings, platform info read once, the
 * login message, the SDK init state, the current activity, debug flags and two wake locks. The
 * current activity is the Context for the platform info, the memory query and the wake locks, so
 * setCurActivity should run before those calls. Without it, getMyAppMemory reports 0 and the
 * wake-lock calls do nothing.
 */
package f.x;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Process;

import f.x.pojo.PlatformInfo;
import f.x.pojo.ProcessInfo;
import f.x.pojo.SettingInfo;

/**
 * 应用管理：设置、平台信息、登录信息、当前Activity和唤醒锁
 */
public class AppManager {

	private static AppManager appManager;

	private final SettingInfo settingInfo = new SettingInfo();
	private PlatformInfo platformInfo;
	private String loginMsg = "";
	private int sdkInitState = 0;
	private Activity curActivity;
	/** 游戏界面的唤醒锁 */
	private PowerManager.WakeLock wakeLock;
	/** 解压资源时的唤醒锁 */
	private PowerManager.WakeLock dbWakeLock;
	private boolean isShowMemoryInfo = false;
	private boolean isMultiTouch = false;
	private boolean isPrintLog = false;

	/**
	 * Synchronized lazy creation, so threads that call at the same moment still share one
	 * instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (appManager == null) {
			appManager = new AppManager();
		}
		return appManager;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	/**
	 * 平台信息随应用发布在 assets/platform.json 中，第一次使用时读取一次
	 */
	public synchronized PlatformInfo getPlatformInfo() {
		// The result is cached even when curActivity was null on the first call, and then every
		// field keeps its empty default for the life of the process.
		if (platformInfo == null) {
			platformInfo = new PlatformInfo(curActivity);
		}
		return platformInfo;
	}

	public String getLoginMsg() {
		return loginMsg;
	}

	public void setLoginMsg(String loginMsg) {
		this.loginMsg = loginMsg;
	}

	public int getSDKInitState() {
		return sdkInitState;
	}

	public void setSDKInitState(int sdkInitState) {
		this.sdkInitState = sdkInitState;
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity curActivity) {
		this.curActivity = curActivity;
	}

	public boolean getIsShowMemoryInfo() {
		return isShowMemoryInfo;
	}

	public void setIsShowMemoryInfo(boolean isShowMemoryInfo) {
		this.isShowMemoryInfo = isShowMemoryInfo;
	}

	public void setMultiTouch(boolean isMultiTouch) {
		this.isMultiTouch = isMultiTouch;
	}

	public boolean isPrintLog() {
		return isPrintLog;
	}

	public void setPrintLog(boolean isPrintLog) {
		this.isPrintLog = isPrintLog;
	}

	/**
	 * 本进程占用的内存，单位 KB
	 */
	public ProcessInfo getMyAppMemory() {
		int memorySize = 0;
		if (curActivity != null) {
			ActivityManager am = (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { Process.myPid() });
			if (infos != null && infos.length > 0) {
				// Total PSS of this process, in KB; the value stays 0 when there is no activity or
				// no entry.
				memorySize = infos[0].getTotalPss();
			}
		}
		return new ProcessInfo(memorySize);
	}

	public synchronized void acquireWakeLock() {
		wakeLock = acquire(wakeLock, "f.x:game");
	}

	public synchronized void releaseWakeLock() {
		release(wakeLock);
	}

	public synchronized void acquireDBWakeLock() {
		dbWakeLock = acquire(dbWakeLock, "f.x:db");
	}

	public synchronized void releaseDBWakeLock() {
		release(dbWakeLock);
	}

	@SuppressWarnings("deprecation")
	private PowerManager.WakeLock acquire(PowerManager.WakeLock lock, String tag) {
		// The lock is built once, and only while an activity is set; before that, this returns
		// null and the field stays null.
		if (lock == null && curActivity != null) {
			PowerManager pm = (PowerManager) curActivity.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT keeps the screen fully on, and ON_AFTER_RELEASE restarts the screen
			// timeout on release. The lock is not reference counted, so one release undoes every
			// acquire, and the isHeld check skips a repeat acquire.
			lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
			lock.setReferenceCounted(false);
		}
		if (lock != null && !lock.isHeld()) {
			lock.acquire();
		}
		return lock;
	}

	private void release(PowerManager.WakeLock lock) {
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
