/*
 * Builds the string parameters of a login log request from the user ID, the platform info, device
 * data from the native interface and the network type. The map is filled once in the constructor
 * and returned as is.
 */
package f.x.pojo;

import android.content.Context;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.tools.net.NetTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录日志的参数：用户ID，以及登录信息里的设备和平台字段
 */
public class LoginLogObj {

	private final Map<String, String> urlParm = new HashMap<String, String>();

	public LoginLogObj(Context context, String userid) {
		// Uses the cached platform info, so sub_channel is whatever setSubChannel last stored, or
		// "" if nothing was stored.
		PlatformInfo info = AppManager.getAppManager().getPlatformInfo();
		int net = 0;
		try {
			// When the network type lookup throws, net stays 0.
			net = NetTools.getNetConnectionType(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlParm.put("user_id", userid);
		urlParm.put("game_mark", info.getGameMark());
		urlParm.put("flag", info.getGameFlag());
		urlParm.put("sub_channel", info.getSubChannel());
		urlParm.put("app_v", info.getVersion());
		urlParm.put("os", "android");
		urlParm.put("os_ver", DBJNIInterface.getOSVersion());
		urlParm.put("mobile", DBJNIInterface.getPhoneModelJNI());
		urlParm.put("net", net + "");
		urlParm.put("imei", DBJNIInterface.getPhoneIMEI());
		urlParm.put("mac", DBJNIInterface.getPhoneMAC());
		// Concatenating with "" turns whatever the call returns into text.
		urlParm.put("imsi", DBJNIInterface.getPhoneIMSI() + "");
	}

	public Map<String, String> getUrlParm() {
		return urlParm;
	}
}
