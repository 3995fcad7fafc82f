/*
 * A Cocos2d-x activity base that, when created, registers itself as AppManager's current activity,
 * takes a wake lock and starts a step sensor. It tries the pedometer sensor first and falls back
 * to the accelerometer one. When AppManager says memory info should show, it also adds a draggable
 * floating button that a one-second timer refreshes with memory or network figures. The wake lock
 * is taken again on resume and released on pause and destroy. The game side calls
 * doActionFromGame, and a "loginLog" action posts a login record on a background thread.
 */
package f.x.sdk.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import f.x.AppManager;
import f.x.api.DBSDKImpl;
import f.x.handler.DBHandler;
import f.x.pojo.LoginLogObj;
import f.x.pojo.ProcessInfo;
import f.x.step.StepSensorAcceleration;
import f.x.step.StepSensorBase;
import f.x.step.StepSensorPedometer;
import f.x.tools.DBLog;
import f.x.tools.net.NetTools;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏Activity,如果只是要启动游戏,只需要用这个
 */
public abstract class GameAcitivity extends Cocos2dxActivity implements
		DBSDKImpl {

	/**
	 * Set only by createFloatView; while it stays null, the timer task cancels the timer instead
	 * of updating text.
	 */
	Button mFloatView = null;
	/**
	 * Each click on the floating button increments this, and its parity picks the readout: even
	 * shows memory, odd shows network bytes, so one click switches to "U=...;D=...".
	 */
	private int refreshIndex = 0;
	private static final int FloatViewID = 19900904;
	// 用于悬浮框在VIEW上的移动绘制
	AbsoluteLayout mFloatLayout;
	public DBHandler dbHandler;
	private Timer timer;
	private StepSensorBase stepSensor;
	/**
	 * Runs on the Timer's own thread, so the text is built there and only setText is posted to the
	 * UI thread.
	 */
	TimerTask task = new TimerTask() {
		public String getMessage() {
			String msg;
			if (refreshIndex % 2 == 0) {
				ProcessInfo processInfo = AppManager.getAppManager()
						.getMyAppMemory();
				// The memory size from ProcessInfo is divided by 1024 before the "M" suffix is
				// added.
				msg = processInfo.getMemorySize() / 1024 + "M";
			} else {
				msg = "U=" + NetTools.getAppRxBytes() + ";D="
						+ NetTools.getAppTxBytes();
			}
			return msg;
		}

		public void run() {
			final String txtStr = getMessage();
			runOnUiThread(new Runnable() {
				public void run() {
					if (mFloatView != null) {
						mFloatView.setText(txtStr);
					} else {
						timer.cancel();
					}
				}
			});
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().setCurActivity(this);
		AppManager.getAppManager().acquireWakeLock();
		dbHandler = new DBHandler(this);

		if (AppManager.getAppManager().getIsShowMemoryInfo()) {
			// 实例化浮点按钮，并且控制按钮的移动
			createFloatView();

			// A daemon timer, so it does not keep the process alive; the first run comes after
			// 1000 ms and then every 1000 ms.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
		System.out.println("------------------------步数获取0---->>>");
		// If neither sensor registers, stepSensor still holds the accelerometer instance, so the
		// getters below keep delegating to it.
		stepSensor = new StepSensorPedometer(GameAcitivity.this);
		if (!stepSensor.registerStep()) {
			Log.i(TAG, "step counter can not use");
			stepSensor = new StepSensorAcceleration(GameAcitivity.this);
			if (!stepSensor.registerStep()) {
				Log.i(TAG, "step Acceleration can not use");
			}
		}
	}

	/**
	 * Returns 0 only when stepSensor is null; otherwise the sensor's live count is returned as is.
	 */
	public int getStepCount() {
		int count = 0;
		if (stepSensor != null) {
			count = stepSensor.getLiveStep();
		}
		return count;
	}

	public int getYesterdayStepCount() {
		int count = 0;
		if (stepSensor != null) {
			count = stepSensor.getYesterdayStepCount();
		}
		return count;
	}

	public int getTodayStepCount() {
		int count = 0;
		if (stepSensor != null) {
			count = stepSensor.getTodayStepCount();
		}
		return count;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void initGame() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the acquire in onCreate, onResume and onForceResume, so the screen lock is
		// held only while the activity is in front.
		AppManager.getAppManager().releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		// The sensor is cleared and unregistered before the superclass tears the activity down.
		stepSensor.clearCapacity();
		stepSensor.unregisterStep();
		// The memory display's timer and floating window go with the activity.
		if (timer != null) {
			timer.cancel();
		}
		if (mFloatLayout != null) {
			getWindowManager().removeView(mFloatLayout);
		}
		super.onDestroy();
		AppManager.getAppManager().releaseWakeLock();
	}

	@Override
	protected void onResume() {
		AppManager.getAppManager().acquireWakeLock();
		super.onResume();
	}

	protected void onForceResume() {
		AppManager.getAppManager().acquireWakeLock();
		super.onForceResume();
	}

	/**
	 * The window uses TYPE_APPLICATION through the activity's own WindowManager, so it shows with
	 * this activity; onDestroy removes mFloatLayout from it.
	 */
	private void createFloatView() {
		// 创建浮动窗口设置布局参数的对象
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		WindowManager mWindowManager = getWindowManager();
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// 设置window type：应用窗口，随本Activity显示，无需悬浮窗权限
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 在布局中添加
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

		// 悬浮窗的布局，按钮放在其中后整体加入窗口
		mFloatLayout = new AbsoluteLayout(this);

		mFloatView = new Button(this);
		mFloatLayout.addView(mFloatView, lp1);
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView.setText("this is a button");

		mFloatView.setId(FloatViewID);
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Centres the layout on the finger, then lifts it by 40 px; a touch at raw (300,
				// 500) on a 100x60 layout gives x=250, y=430. Returning false leaves the event to
				// the click listener.
				wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
				wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight()
						/ 2 - 40; // 悬浮窗状态栏的高度
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				return false;
			}
		});

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshIndex++;
			}
		});
	}

	/**
	 * 统计登录日志
	 * 
	 * @param userid
	 *            对应游戏用户ID
	 */
	public void doHttpLoginLog(String userid) {
		// Parameters are built on the caller's thread; only the HTTP post runs on the new thread,
		// and its failures are logged, not rethrown.
		final Map<String, String> paramMap = new LoginLogObj(this, userid)
				.getUrlParm();
		new Thread() {
			public void run() {
				try {
					String host = AppManager.getAppManager().getSettingInfo()
							.getControlHostUrl();
					// The URL is the control host and the login-log API path joined with no
					// separator added.
					String url = host
							+ AppManager.getAppManager().getSettingInfo()
									.getControlLoginLogAPI();
					NetTools.defaultHttpPost(url, paramMap);
				} catch (Exception e) {
					DBLog.e(Log.getStackTraceString(e));
				}
			}
		}.start();
	}

	/**
	 * 程序内任何地方请不要调用
	 * 
	 * @param action
	 *            动作
	 * @param para
	 *            参数
	 */
	public void doActionFromGame(String action, String para) {
		DBLog.v("doActionFromGame = " + action + "  para " + para);
		// action must be non-null, as equals is called on it; any action other than "loginLog" is
		// only logged.
		if (action.equals("loginLog")) {
			doHttpLoginLog(para);
		}
	}
}
