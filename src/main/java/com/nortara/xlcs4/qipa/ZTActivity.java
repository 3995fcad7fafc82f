/*
 * Hosts the running game. On creation it starts crash reporting, speech and the photo picker, sets
 * up the SuperHelper SDK, and then forwards each Activity lifecycle event to that SDK instance.
 * The GameAcitivity overrides handle login, payment and logout requests. A successful login is
 * packed into JSON and stored with AppManager.setLoginMsg. An SDK logout clears that message and
 * runs the Lua function GoEnterLoginScene on the GL thread. When the game reports entering a
 * server, levelling up or creating a role, role data is pulled from Lua's GetGameInfo and sent to
 * the SDK, and every SDK outcome is shown in a small overlay TextView.
 */
package com.nortara.xlcs4.qipa;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;
import com.tencent.bugly.crashreport.CrashReport;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.photo.PhotoManager;
import f.x.pojo.PayInfo;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.GameAcitivity;
import f.x.speech.SpeechManager;
import f.x.tools.DBLog;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 游戏主Activity，和游戏初始化所有相关设置，都在这里进行
 */
public class ZTActivity extends GameAcitivity {

	/**
	 * Overlay label added in onCreate; the login, payment and role-report callbacks write their
	 * outcome into it, red for failure and black for success.
	 */
	private TextView tv_userInfo;
	// 用户信息
	private String mServerName;
	/**
	 * Role and server values cached by setUserInfo from the Lua GetGameInfo JSON and read by
	 * ucSdkSubmitExtendData when it builds the report.
	 */
	private String mServerId;
	private String mRoleName;
	private String mRoleId;
	private String mRoleLevel;
	private String mPowerValue;
	/**
	 * Set true only after setUserInfo has read every field; ucSdkSubmitExtendData clears it first,
	 * so a failed parse reads as false instead of a stale true.
	 */
	private boolean mIsInitUserInfo = false;

	
	/**
	 * Assigned in onCreate; every lifecycle override below forwards to it, so those overrides rely
	 * on onCreate having run first.
	 */
	private SuperHelper superHelper;

	// 初始化科大讯飞
	private void initSpeechManager() {
		SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
		SpeechManager.init(getApplicationContext());
	}

	// 初始化bugly
	private void initCrashReport() {
		// The third argument turns on the crash reporter's debug mode.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}

	/**
	 * The game directory string is joined directly with "photo" and a separator, so it must
	 * already end in a separator; for example "/data/g/" gives "/data/g/photo/".
	 */
	private void initPhotoManager() {
		PhotoManager.init(getApplicationContext(), this,
				AppManager.getAppManager().getSettingInfo().getGameDir() + "photo" + File.separatorChar);
	}

	/**
	 * Called during onCreate but has no body, so sharing needs no setup.
	 */
	private void initShareManager() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The label is added on top of the content the superclass installed, sized to its text.
		tv_userInfo = new TextView(this);
		addContentView(tv_userInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Crash reporting starts before the other initialisers, so it is already active while they
		// run.
		initCrashReport();
		initSpeechManager();
		initShareManager();
		initPhotoManager();
		// Applies immersive full-screen at creation, before the first focus change arrives.
		NavigationBarStatusBar(true);
		// The OS version comes from native code as a string and is parsed as an API level; on 28
		// and up the layout extends into the display cutout along the short edges.
		if (Integer.parseInt(DBJNIInterface.getOSVersion()) >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// The SDK is told about creation before the sub-channel id is read from it and before the
		// logout listener is registered.
		superHelper = SuperHelper.geApi();
		superHelper.activity_creat(this, savedInstanceState);
		
		/**
		 * 在这里设置渠道号
		 */
		AppManager.getAppManager().getPlatformInfo().setSubChannel(SuperHelper.getqudaoID(this));

		// Only a successful SDK logout does anything: it sends the game back to its login scene,
		// while the two failure callbacks are ignored.
		superHelper.register_logoutListen(new LogoutListen() {

			@Override
			public void logout_success(String msg) {
				// 用户退出登录成功回调接口，游戏退到登录界面
				DBLog.e(" logout_success step 1");
				// Clearing the login message and calling Lua are posted to the GL thread, where
				// the Cocos2d-x Lua state runs.
				ZTActivity.this.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						DBLog.e(" logout_success step 2");

						// 使用游戏的退出登录接口，在GLThread中处理
						AppManager.getAppManager().setLoginMsg("");
						// The login message is cleared before this call, so the login scene is
						// entered with an empty message instead of the old session JSON.
						Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GoEnterLoginScene", "");
						DBLog.e(" logout_success step 3");
					}
				});

			}

			@Override
			public void logout_defeat(String msg) {

			}

			@Override
			public void defeat(String msg) {

			}

		});

	}

	/**
	 * Does nothing when hasFocus is false. Above API 11 and below 19 it only hides navigation and
	 * goes full-screen, and the system clears these on the next touch. From 19 up it adds stable
	 * full-screen layout and sticky immersive mode, so the bars reappear only briefly. At API 11
	 * or lower the bars are left as they are.
	 */
	public void NavigationBarStatusBar(boolean hasFocus) {
		if (hasFocus) {
			if (Integer.parseInt(DBJNIInterface.getOSVersion()) > Build.VERSION_CODES.HONEYCOMB
					&& Integer.parseInt(DBJNIInterface.getOSVersion()) < Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else if (Integer.parseInt(DBJNIInterface.getOSVersion()) >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						// Hide the toolbars.
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The bars are hidden again each time focus returns, because the system can show them
		// while focus is away.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			DBLog.e("onWindowFocusChanged:true");
		} else
			DBLog.e("onWindowFocusChanged:false");
		NavigationBarStatusBar(hasFocus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		superHelper.activity_destroy();
		
	}

	/**
	 * Starts SDK login. On success the SDK's JSON reply supplies super_user_id and token. These
	 * are combined with the game mark, flag, device data and sub-channel, then handed to
	 * createSid, which stores them as the login message. Failure only shows the reason in the
	 * overlay.
	 */
	@Override
	public void gotoLogin() {
		// 调用登陆接口
		DBLog.e(" i am the gotoLogin!");
		SuperHelper.geApi().login(new LoginListen() {

			@Override
			public void login_success(String msg) {

				Log.e("sdklog", "login_success");
				try {
					JSONObject jo = new JSONObject(msg);
					// getString throws if either key is missing; the outer catch then skips
					// createSid, so no login message is stored.
					String open_id = jo.getString("super_user_id");
					String token = jo.getString("token");

					Log.e("sdklog", open_id);

					JSONObject obj = new JSONObject();
					PlatformInfo uInfo = AppManager.getAppManager().getPlatformInfo();
					// A failed put is only logged, and createSid still runs with the keys added so
					// far.
					try {
						obj.put("game_mark", uInfo.getGameMark());
						obj.put("flag", uInfo.getGameFlag());
						obj.put("token", token);
						obj.put("super_user_id", open_id);

						obj.put("os", "android");
						obj.put("os_ver", DBJNIInterface.getOSVersion());

						obj.put("mobile", DBJNIInterface.getPhoneModelJNI());
						obj.put("net", DBJNIInterface.getNetTypeJNI());

						obj.put("imei", DBJNIInterface.getPhoneIMEI());
						obj.put("mac", DBJNIInterface.getPhoneMAC());
						obj.put("imsi", DBJNIInterface.getPhoneIMSI());

						obj.put("sub_channel", AppManager.getAppManager().getPlatformInfo().getSubChannel());// 渠道号
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 创建sid
					createSid(obj);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void login_defeat(String string) {

				tv_userInfo.setTextColor(Color.RED);
				tv_userInfo.setText("登录失败" + "\n" + string);
				Log.e("sdklog", string);
			}

			@Override
			public void defeat(String string) {
				tv_userInfo.setTextColor(Color.RED);
				tv_userInfo.setText("登录失败" + "\n" + string);
				Log.e("sdklog", string);
			}

		});

	}

	@Override
	public void gotoHome() {
		DBLog.e(" i am the gotoHome!");
		// Sends the user to the home screen and leaves the game in the background; starting the
		// launcher from this Activity requires NEW_TASK.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}

	@Override
	public void createSid(JSONObject obj) {
		try {
			obj.put(AppManager.getAppManager().getSettingInfo().getLoginActionField(),
					AppManager.getAppManager().getPlatformInfo().getLogin_url());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DBLog.e(" i am the createSid!");

		AppManager.getAppManager().setLoginMsg(obj.toString());
	}

	@Override
	public void gotoPay(PayInfo userInfo) {
		DBLog.e(" i am the gotoPay! And the payInfo = " + userInfo.toString());

		// For a payParam of "p1" and a passport of "u9" the order number is "p1_u9".
		String orderId = userInfo.getPayParam() + "_" + userInfo.getPassport();
		SupersdkPay supersdkPay = new SupersdkPay();
		supersdkPay.setCount(Integer.parseInt(userInfo.getGoodsCount()));// 购买数量
		// The game's order number is payParam and the passport joined by "_".
		supersdkPay.setGame_order_sn(orderId);// 游戏方的订单号
		supersdkPay.setGood_id(userInfo.getGoodsId());// 商品ID
		supersdkPay.setGood_name(userInfo.getGoodsName());// 商品名称
		supersdkPay.setMoney(Float.parseFloat(userInfo.getAmount()));
		// Epoch milliseconds written as a decimal string.
		supersdkPay.setPay_time(System.currentTimeMillis() + "");// 支付时间
		supersdkPay.setRemark(userInfo.getPayParam());// 透传参数
		supersdkPay.setRole_id(userInfo.getRoleId());// 角色id
		supersdkPay.setRole_name(userInfo.getRoleName());// 角色昵称
		supersdkPay.setRole_level(userInfo.getRoleLevel());// 角色等级
		supersdkPay.setService_id(userInfo.getServerID());// 服务器id
		supersdkPay.setService_name(userInfo.getServerName());// 服务器名称
		SuperHelper.geApi().pay(supersdkPay, new PayListen() {
			// 支付成功回调
			@Override
			public void pay_success(String msg) {
				tv_userInfo.setTextColor(Color.BLACK);
				tv_userInfo.setText("上报支付成功" + "\n" + msg);
				Log.e("sdklog", "支付上报成功" + msg);
			}

			// 支付失败回调
			@Override
			public void pay_defeat(String string) {
				tv_userInfo.setTextColor(Color.RED);
				tv_userInfo.setText("上报支付失败" + "\n" + string);
				Log.e("sdklog", "支付上报失败" + string);
			}

			@Override
			public void defeat(String defeat) {
				tv_userInfo.setTextColor(Color.RED);
				tv_userInfo.setText("上报支付失败" + "\n" + defeat);
				Log.e("sdklog", "支付上报失败" + defeat);
			}

		});

	}

	@Override
	public void initSDK() {
		AppManager.getAppManager().setLoginMsg("");
		AppManager.getAppManager().setSDKInitState(1);

	}

	@Override
	protected void onStart() {
		super.onStart();
		superHelper.activity_start();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		superHelper.activity_resume();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		superHelper.activity_restart();
		
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and then the SDK exit dialog is shown.
		super.onBackPressed();
		// 调用SDK的退出界面
		SuperHelper.geApi().EndGame(new LogoutGameListen() {
			/*
			 * 确认退出时结束游戏进程
			 */
			@Override
			public void confirm() {
				System.out.println("我是游戏退出方法");

				// Ends the whole process, not just this Activity.
				Cocos2dxHelper.terminateProcess();
			}

			/*
			 * 取消退出
			 */
			@Override
			public void cancel() {
				System.out.println("我是游戏取消方法");

			}
		});
	}

	@Override
	public void exitSDK() {
		// Shows the same SDK exit dialog as the back key.
		exitGame();
	}

	@Override
	public void logoutSDK() {
		// Only asks the SDK to log out; the return to the login scene happens in the logout
		// listener registered in onCreate.
		SuperHelper.geApi().logout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The SDK sees the new intent before the superclass handles it.
		superHelper.activity_newIntent(intent);
		

		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		superHelper.activity_configurationChanged(newConfig);
		
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onPause() {
		super.onPause();
		superHelper.activity_pause();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		superHelper.activity_stop();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取图片路径
		PhotoManager.onActivityResult(requestCode, resultCode, data);
		// 拍照和相册的请求码(1-3)只由 PhotoManager 处理，其余请求的结果交给SDK和父类处理
		if (requestCode > PhotoManager.PHOTORESULT) {
			superHelper.activity_Result(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bIsBack = false;

		// The back key is consumed here and opens the exit dialog instead of the default back
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitGame();
			bIsBack = true;
		} else {
			// Keys other than back keep the default handling and its return value.
			bIsBack = super.onKeyDown(keyCode, event);
		}

		return bIsBack;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		superHelper.activity_save_instance_state(outState);
	}
	
	
	@Override	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {	
		superHelper.activity_restore_instance_state(savedInstanceState);
		}
	
	/**
	 * 权限请求结果同时交给SDK处理
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The superclass handles the result first, then the SDK.
		superHelper.activity_RequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Opens the SDK exit confirmation: confirming terminates the process through Cocos2dxHelper,
	 * and cancelling leaves the game running.
	 */
	private void exitGame() {
		// 调用SDK的退出界面
		SuperHelper.geApi().EndGame(new LogoutGameListen() {
			/*
			 * 确认退出时结束游戏进程
			 */
			@Override
			public void confirm() {
				System.out.println("我是游戏退出方法");
				Cocos2dxHelper.terminateProcess();
			}

			/*
			 * 取消退出
			 */
			@Override
			public void cancel() {
				System.out.println("我是游戏取消方法");

			}
		});
	}

	/**
	 * Calls Lua's GetGameInfo and parses the returned JSON. The fields are assigned only after all
	 * six keys have been read, so bad JSON or a missing key leaves the cached values and the flag
	 * untouched. A level of "-1" is reported as "1".
	 */
	private void setUserInfo() {
		try {
			String userInfo = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
			JSONObject jsonUserInfo = new JSONObject(userInfo);

			String levelString = jsonUserInfo.getString("lv");
			if (levelString.equals("-1")) {
				levelString = "1";
			}
			String roleId = jsonUserInfo.getString("role_id");
			String roleName = jsonUserInfo.getString("role_name");
			String serverId = jsonUserInfo.getString("server_id");
			String serverName = jsonUserInfo.getString("server_name");
			String power = jsonUserInfo.getString("battle_power");

			mRoleLevel = levelString;
			mRoleId = roleId;
			mRoleName = roleName;
			mServerId = serverId;
			mServerName = serverName;
			mPowerValue = power;

			mIsInitUserInfo = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes role data from Lua, and only if that succeeds does it send a report to the SDK.
	 * The report carries the given kind and the current time in milliseconds.
	 */
	private void ucSdkSubmitExtendData(String kind) {
		mIsInitUserInfo = false;
		setUserInfo();
		if (mIsInitUserInfo) {
			GameInfor gameInfo = new GameInfor();
			gameInfo.setRole_type(kind);
			gameInfo.setService_name(mServerName);// 服务器名称
			gameInfo.setService_id(mServerId);// 服务器id
			gameInfo.setRole_id(mRoleId);
			gameInfo.setRole_name(mRoleName);
			gameInfo.setRole_level(mRoleLevel);
			gameInfo.setPower_value(mPowerValue);// 战斗力
			gameInfo.setRole_time(System.currentTimeMillis() + "");// 角色数据发送时间
			SuperHelper.geApi().setData(gameInfo, new GameInforListen() {

				@Override
				public void game_info_success(String msg) {
					tv_userInfo.setTextColor(Color.BLACK);
					tv_userInfo.setText("上报角色成功" + "\n" + msg);
					Log.e("sdklog", "角色上报成功" + msg);
				}

				@Override
				public void game_info_defeat(String msg) {
					tv_userInfo.setTextColor(Color.RED);
					tv_userInfo.setText("上报角色失败" + "\n" + msg);
					Log.e("sdklog", "角色上报失败" + msg);
				}

				@Override
				public void defeat(String defeat) {
					tv_userInfo.setTextColor(Color.RED);
					tv_userInfo.setText("上报角色失败" + "\n" + defeat);
					Log.e("sdklog", "角色上报失败" + defeat);
				}

			});

			Log.e("GameSDK", "提交游戏扩展数据功能调用成功" + kind);

		} else {
			Log.e("GameSDK", "提交游戏扩展数据功能调用失败" + kind);
		}

	}

	@Override
	public void doActionFromGame(String action, String param) {
		super.doActionFromGame(action, param);
		if ("ucSdkSubmitExtendData".equals(action)) {
			ucSdkSubmitExtendData("enterserver");
		} else if ("updateLevel".equals(action)) {
			ucSdkSubmitExtendData("levelup");
		} else if ("createPlayerNotify".equals(action)) {
			ucSdkSubmitExtendData("createrole");
		}
	}

}
