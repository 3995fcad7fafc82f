/*
 * Screen that zips the game's log directory, uploads the zip with device and account details from
 * shared preferences, then empties the log directory and closes itself. The intent extras
 * GAME_DOC_NAME, UPLOAD_LOG_FILE_URL, LOG_DIR_NAME and LOG_ZIP_NAME override the matching settings
 * before the base onCreate runs, so the paths getZip builds already reflect them. The upload
 * callbacks post back to the UI thread, where delLogDir recreates the log directory, hides the
 * loading dialog and finishes the activity.
 */
package f.x.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import f.x.AppManager;
import f.x.api.NetCallbackListener;
import f.x.pojo.FormFile;
import f.x.tools.FileTools;
import f.x.tools.SocketHttpRequester;
import f.x.tools.ZipUtils;
import f.x.tools.net.NetTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends BaseActivity {

	StringBuilder reportContent;
	
	@Override
	public void initGame() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("ErrorActivity", "ErrorActivity::onCreate...");
		String dirFile = getIntent().getStringExtra("GAME_DOC_NAME");
		// Only the last path element is kept as the document name; for example, /a/b/save gives
		// save.
		if(dirFile!=null&&!dirFile.equals("")){
			File tempFile = new File(dirFile);
			Log.e("ErrorActivity", ""+dirFile);
			Log.e("ErrorActivity", "" + tempFile.getName());
			AppManager.getAppManager().getSettingInfo().setGameDocName(tempFile.getName());
		}
		
		String uploadUrl = getIntent().getStringExtra("UPLOAD_LOG_FILE_URL");
		if(uploadUrl!=null&&!uploadUrl.equals("")){
			AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(uploadUrl);
		}
		
		String logDirName = getIntent().getStringExtra("LOG_DIR_NAME");
		if(logDirName!=null&&!logDirName.equals("")){
			AppManager.getAppManager().getSettingInfo().setLogDirName(logDirName);
		}
		
		String logZipName = getIntent().getStringExtra("LOG_ZIP_NAME");
		if(logZipName!=null&&!logZipName.equals("")){
			AppManager.getAppManager().getSettingInfo().setLogZipName(logZipName);
		}
		
		// The base onCreate runs after the settings are updated and before getZip, whose loading
		// dialog needs the created activity.
		super.onCreate(savedInstanceState);
		try {
			getZip();
		} catch (IOException e) {
			errorAlert();
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the whole log directory and recreates it empty, then hides the loading dialog and
	 * finishes through errorAlert. Used after both upload success and upload failure.
	 */
	private void delLogDir(String fileName){
		File file = new File(fileName);
		if(file.exists())
			FileTools.delete(file);
		file.mkdirs();
		hideLoading();
		errorAlert();
	}
	
	private void getZip() throws IOException{
		Log.e("ErrorActivity", "getZip");
		showLoading("正在收集错误日志.....");
		Log.e("ErrorActivity", "getZip2");
		String logDirName = AppManager.getAppManager().getSettingInfo().getLogDirName();
		// Both the log directory and the zip path are the game dir concatenated directly with the
		// configured names, so the game dir must end with a separator.
		final String fileName = AppManager.getAppManager().getSettingInfo().getGameDir() + logDirName;
		Log.e("ErrorActivity", "ziping");
		ArrayList<File> fileList = FileTools.refreshFileList(fileName);
		boolean isOk = true;
		String logZipName = AppManager.getAppManager().getSettingInfo().getLogZipName();
		String logZipPathName = AppManager.getAppManager().getSettingInfo().getGameDir() + logZipName;
		Log.e("ErrorActivity", "zipFile" + logZipName + ".zip");
		final File logZip = new File(logZipPathName);
		try {
			
			// A zip failure is recorded in isOk rather than thrown, which skips the upload below.
			ZipUtils.zipFiles(fileList, logZip);
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		Log.e("ErrorActivity", "isOk=" + isOk);
		Log.e("ErrorActivity", "fileName=" + fileName);
		Log.e("ErrorActivity", "logZipPathName=" + logZipPathName);
		String requestUrl = AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl();
		Map<String, String> params = new HashMap<String, String>();
		// This value is overwritten by the stored mobile preference further down.
		params.put("mobile", Build.MODEL.replaceAll("\\s*", ""));
		int net = 0;
		try {
			// If the network type lookup fails, net stays 0.
			net = NetTools.getNetConnectionType(this);
		} catch (Exception e) {
		}
		// With the empty default, getString returns "" for missing keys.
		params.put("game_mark", getValueFromUserDefault("game_mark"));
		params.put("imei", getValueFromUserDefault("imei"));
		params.put("provider", getValueFromUserDefault("provider"));
		params.put("brand", "null");
		params.put("mobile", getValueFromUserDefault("mobile"));
		params.put("net", net + "");
		params.put("app_v", getValueFromUserDefault("app_v"));
		// Joins the two stored resource versions with a comma; for example, 3 and 7 give "3,7".
		params.put("res_v", getValueFromUserDefault("res1_v") + ","
				+ getValueFromUserDefault("res2_v"));
		params.put("lib_v", getValueFromUserDefault("lib_v"));
		params.put("os", getValueFromUserDefault("os"));
		params.put("os_v", getValueFromUserDefault("os_v"));
		params.put("cpu_t", getValueFromUserDefault("cpu_api"));
		params.put("ram", "null");
		params.put("rom", "null");
		String pp = getPassPort();
		// An unset passport is sent as an empty string, since getPassPort defaults to "".
		if (pp == null)
			params.put("account", "null");
		else
			params.put("account", pp);
		FormFile formfile = new FormFile(logZip.getName(), logZip, "file",
				"application/octet-stream");
		// If zipping failed or no file exists, nothing is uploaded: the loading dialog is hidden and
		// the activity finishes, keeping the log directory; delLogDir is reached only through the
		// upload callbacks.
		if (isOk && logZip.exists()) {
			Log.e("ErrorActivity", "ziping");
			SocketHttpRequester.postAsy(requestUrl, params, formfile, new NetCallbackListener<String>() {
						@Override
						public void onCreate(String paramT) {
							Log.e("ErrorActivity", "upLoading.....onCreate="
									+ paramT);
						}

						@Override
						public void onFinish(String paramT) {
							Log.e("ErrorActivity", "onFinish=" + paramT);
							// The zip is deleted only after a successful upload; on error it
							// stays, while the log directory is still cleared.
							logZip.delete();
							runOnUiThread(new Runnable() {
								public void run() {
									delLogDir(fileName);
								}
							});
						}

						@Override
						public void onError(String paramT) {
							Log.e("ErrorActivity", "onError=" + paramT);
							// delLogDir touches dialogs and finishes the activity, so it is posted
							// to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									delLogDir(fileName);
								}
							});
						}
					});
		} else {
			hideLoading();
			errorAlert();
		}
	}
	
	/**
	 * Despite its name, this only logs and finishes the activity.
	 */
	private void errorAlert(){
		Log.e("ErrorActivity", "ErrorActivity::errorAlert...");
		
		finish();
	}
	
	private String getPassPort()
	{
		SharedPreferences userDefault = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);  
		return userDefault.getString("pp", "");
	}
	
	/**
	 * Returns an empty string for keys that were never stored.
	 */
	private String getValueFromUserDefault(String key)
	{
		SharedPreferences userDefault = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return userDefault.getString(key, "");
	}
	
}
