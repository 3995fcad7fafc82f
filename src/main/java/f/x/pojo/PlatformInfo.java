/*
 * Reads game_mark, flag, login_url, sdk_type and name from assets/platform.json, and takes the
 * version from the app's versionName. The sub-channel never comes from the file and is only set
 * through setSubChannel. Every field keeps its empty default when a read fails.
 */
package f.x.pojo;

import android.content.Context;
import android.content.pm.PackageManager;

import f.x.tools.JsonTools;

import org.json.JSONObject;

/**
 * 平台信息：随应用发布的 assets/platform.json，版本号取应用的 versionName，渠道号由SDK设置
 */
public class PlatformInfo {

	public static final String FILE_NAME = "platform.json";

	private String gameMark = "";
	private String gameFlag = "";
	private String login_url = "";
	private String version = "";
	private int sdkType = 0;
	private String name = "";
	private String subChannel = "";

	public PlatformInfo(Context context) {
		// With no Context, nothing is read and every field keeps its default.
		if (context == null) {
			return;
		}
		try {
			// A missing platform.json throws before versionName is read, so version also stays "".
			JSONObject info = JsonTools.inputStream2Json(context.getAssets().open(FILE_NAME));
			if (info != null) {
				gameMark = info.optString("game_mark");
				gameFlag = info.optString("flag");
				login_url = info.optString("login_url");
				// optInt gives 0 when sdk_type is missing or not a number.
				sdkType = info.optInt("sdk_type");
				name = info.optString("name");
			}
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getGameMark() {
		return gameMark;
	}

	public String getGameFlag() {
		return gameFlag;
	}

	public String getLogin_url() {
		return login_url;
	}

	public String getVersion() {
		return version;
	}

	public int getSdkType() {
		return sdkType;
	}

	public String getName() {
		return name;
	}

	public String getSubChannel() {
		return subChannel;
	}

	public void setSubChannel(String subChannel) {
		this.subChannel = subChannel;
	}
}
