// Plain stand-in for the SuperSDK channel SDK's entry point (sign-in, billing, exit dialog); it is not SuperSDK.
// There is no channel server here: sign-in is a local user kept on the device and there is no billing.
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperHelper {

	private static final String TAG = "SuperHelper";
	private static final String PREFS = "supersdk";
	private static final String KEY_USER_ID = "super_user_id";

	private static final SuperHelper sInstance = new SuperHelper();

	private volatile Activity mActivity;
	private volatile LogoutListen mLogoutListen;
	private volatile String mUserId;

	private SuperHelper() {
	}

	public static SuperHelper geApi() {
		return sInstance;
	}

	/** The channel id from the app's manifest meta-data "qudao_id", "" when absent. */
	@SuppressWarnings("deprecation")
	public static String getqudaoID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get("qudao_id");
				if (value != null) {
					return String.valueOf(value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "own package not found", e);
		}
		return "";
	}

	public void activity_creat(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
	}

	public void activity_destroy() {
	}

	public void activity_start() {
	}

	public void activity_resume() {
	}

	public void activity_restart() {
	}

	public void activity_pause() {
	}

	public void activity_stop() {
	}

	public void activity_newIntent(Intent intent) {
	}

	public void activity_configurationChanged(Configuration newConfig) {
	}

	public void activity_Result(int requestCode, int resultCode, Intent data) {
	}

	public void activity_save_instance_state(Bundle outState) {
	}

	public void activity_restore_instance_state(Bundle savedInstanceState) {
	}

	public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void register_logoutListen(LogoutListen listen) {
		mLogoutListen = listen;
	}

	/** The SDK's own account action: the local user logs out, and the kept logout listener is told. */
	public void logout() {
		LogoutListen listen = mLogoutListen;
		if (listen != null) {
			listen.logout_success("logout");
		}
	}

	/** Answers login_success at once with {"super_user_id": ..., "token": ...}. */
	public void login(LoginListen listen) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("super_user_id", userId());
			jo.put("token", newId());
		} catch (JSONException e) {
			listen.login_defeat(String.valueOf(e.getMessage()));
			return;
		}
		listen.login_success(jo.toString());
	}

	/** There is no billing here: every payment is answered unpaid. */
	public void pay(SupersdkPay pay, PayListen listen) {
		Log.i(TAG, "pay: " + pay);
		listen.pay_defeat("no billing available: order not paid");
	}

	/** Answers game_info_success with the role data it got, as JSON text. */
	public void setData(GameInfor info, GameInforListen listen) {
		listen.game_info_success(info.toJson().toString());
	}

	/** Shows a non-cancelable exit dialog on the kept activity. */
	public void EndGame(final LogoutGameListen listen) {
		final Activity activity = mActivity;
		if (activity == null) {
			Log.w(TAG, "EndGame: no activity");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("退出游戏")
						.setMessage("确定要退出游戏吗？")
						.setCancelable(false)
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listen.confirm();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listen.cancel();
							}
						})
						.show();
			}
		});
	}

	/** The local user id: created once and kept in the SharedPreferences "supersdk". */
	private synchronized String userId() {
		if (mUserId != null) {
			return mUserId;
		}
		Activity activity = mActivity;
		if (activity == null) {
			mUserId = newId();
			return mUserId;
		}
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_USER_ID, null);
		if (id == null || id.isEmpty()) {
			id = newId();
			prefs.edit().putString(KEY_USER_ID, id).commit();
		}
		mUserId = id;
		return id;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
