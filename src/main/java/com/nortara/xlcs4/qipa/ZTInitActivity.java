/*
 * First screen of the app. It fills in the AppManager settings and hides the system bars. On API
 * 23 and up it checks storage, phone-state and microphone permissions and lets the superclass
 * start the game only once all of them are granted. A denial shows a dialog whose only button
 * closes the Activity. enterUpdateActivity moves on to ZTUpdateActivity, but only while
 * permissionsGranted is true.
 */
package com.nortara.xlcs4.qipa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.sdk.ui.InitActivity;
import f.x.tools.DBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化Activity
 */
public class ZTInitActivity extends InitActivity {

	/**
	 * Links the request made in getRequest to the branch in onRequestPermissionsResult; results
	 * with any other code go to the superclass.
	 */
	private final static int REQUEST_CODE_ASK_PERMISSIONS =1;
	private static final String[] permissionsArray = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO};
	/**
	 * Permissions found missing at the check; the contains test keeps each one from being added
	 * twice.
	 */
	private List<String> permissionsList = new ArrayList<String>();
	/**
	 * Starts true, so enterUpdateActivity proceeds when no request was needed. It is set false
	 * while a request is pending and then takes the request's outcome.
	 */
	private boolean permissionsGranted = true;

	@Override
	public void initSetting(boolean isDebug) {
		AppManager.getAppManager().getSettingInfo().setGameDocName("com.nortara.xlcs4.qipa");
		AppManager.getAppManager().getSettingInfo().setGameResDirName("Resource");
		AppManager.getAppManager().getSettingInfo().setSoFileName("libf.so");
		AppManager.getAppManager().getSettingInfo().setSoLibName("f");

		AppManager.getAppManager().getSettingInfo().setLogFileName("f.log");
		AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl("http://logs.example/log/LogUpload");

		AppManager.getAppManager().setMultiTouch(true);

		AppManager.getAppManager().setPrintLog(true);
	}	

	
	
	
	// 权限已获得时进入更新界面
	@Override
	public void enterUpdateActivity() {
		// Without all permissions nothing happens and the app stays here; finish() removes this
		// screen once the update screen is started.
		if(permissionsGranted) {
			super.enterUpdateActivity();
			
			Intent intent = new Intent();
			intent.setClass(this, ZTUpdateActivity.class);
			startActivity(intent);
			finish();
		}
	}	

	// 游戏初始化在权限检查通过后由 getRequest 调用 super.initGame() 完成
	@Override
	public void initGame() {
	}


	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationBarStatusBar(true);
		if (Integer.parseInt(DBJNIInterface.getOSVersion()) >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// The permission check runs last, after the window has been set up.
		getRequest(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			DBLog.e("onWindowFocusChanged:true");
		} else
			DBLog.e("onWindowFocusChanged:false");
		NavigationBarStatusBar(hasFocus);
	}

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

	//获取权限
	private void getRequest(final Activity activity){
		//判断是否需要动态申请权限，申请成功后进行下一步操作
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below API 23 permissions are granted at install time, so start-up goes straight on.
			super.initGame();
		} else {
			for (String permission : permissionsArray) {
				if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
					if(!permissionsList.contains(permission)){
						permissionsList.add(permission);
					}
				}
			}
			// If only RECORD_AUDIO is missing, for example, only that permission is requested.
			if(!permissionsList.isEmpty()){
				permissionsGranted = false;
				ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
			}else{
				super.initGame();
			}
		}
	}

	//权限请求回调接口
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				boolean allGranted = true;
				// Any single denial blocks start-up. Android delivers empty arrays when the
				// request is interrupted, which leaves allGranted true and continues into initGame.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
					}
				}
				// Stored so that a later enterUpdateActivity call knows whether to move on.
				permissionsGranted = allGranted;

				if (!allGranted) {
					// The dialog cannot be cancelled, so its button, which closes this Activity,
					// is the only way out.
					new AlertDialog.Builder(this).setMessage(R.string.request_permissions_fail).setCancelable(false)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}else{
					super.initGame();
				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
