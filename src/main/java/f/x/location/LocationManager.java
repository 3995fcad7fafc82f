/*
 * Reads the last known location and hands it to the native game as a JSON string with latitude,
 * longitude, accuracy, provider and time in millis. GPS comes first and the network provider is
 * the fallback. No fresh fix is requested, so the position may be old. Nothing is sent when
 * neither provider has a location or the permission is missing.
 */
package f.x.location;

import android.content.Context;
import android.location.Location;

import f.x.ndk.api.DBJNIInterface;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位：把设备最近的位置（先 GPS，再网络）以 JSON 交给游戏，没有位置时不发送
 */
public class LocationManager {

	public static void getLocation(GameAcitivity activity) {
		android.location.LocationManager lm = (android.location.LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Without the permission, the call throws, location stays null, and the method returns
			// below.
			DBLog.e("getLocation: no location permission");
		}
		if (location == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
			json.put("accuracy", location.getAccuracy());
			json.put("provider", location.getProvider());
			json.put("time", location.getTime());
			DBJNIInterface.setLocationMsg(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
