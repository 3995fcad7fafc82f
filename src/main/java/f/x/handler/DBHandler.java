/*
 * Runs game requests on the main thread: each message code picks an action on the game activity.
 * Actions range from restarting the app and installing a downloaded APK to forwarding login, home,
 * pay and SDK calls. The message obj carries the PayInfo for code 3 and the APK path string for
 * code 4.
 */
package f.x.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import f.x.pojo.PayInfo;
import f.x.sdk.ui.GameAcitivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 在主线程处理 DBJNIInterface 发来的消息：0 重启，1 登录，2 回到主页，3 支付，4 安装APK，5 初始化SDK，7 退出，8 注销
 */
public class DBHandler extends Handler {

	private final GameAcitivity activity;

	public DBHandler(GameAcitivity activity) {
		// Bound to the main looper, so the activity calls run on the UI thread whichever thread
		// sent the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Restarts by launching the app's entry activity, with CLEAR_TOP dropping activities
			// above it, and then ends the process through the engine helper.
			Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			Cocos2dxHelper.terminateProcess();
			break;
		case 1:
			activity.gotoLogin();
			break;
		case 2:
			activity.gotoHome();
			break;
		case 3:
			activity.gotoPay((PayInfo) msg.obj);
			break;
		case 4:
			Intent install = new Intent(Intent.ACTION_VIEW);
			File apk = new File((String) msg.obj);
			Uri apkUri = Uri.fromFile(apk);
			// From 24 on, a file:// Uri may not leave the app: the APK goes through the manifest's FileProvider.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority is the package name plus ".fileprovider", and it has to match the
				// provider declared in the manifest.
				apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			// NEW_TASK lets the package installer open as its own task.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(install);
			break;
		case 5:
			activity.initSDK();
			break;
		case 7:
			activity.exitSDK();
			break;
		case 8:
			activity.logoutSDK();
			break;
		default:
			// Codes not listed here go to Handler's default, which does nothing.
			super.handleMessage(msg);
		}
	}
}
