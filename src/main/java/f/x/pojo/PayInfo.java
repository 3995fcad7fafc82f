/*
 * Wraps the payment JSON sent by the game. Each getter reads the key of the same name with
 * optString, so a missing key gives "" and a number is returned as text, for example amount 6
 * gives "6".
 */
package f.x.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏传来的支付信息，各字段取同名的 JSON 键，缺少的为 ""
 */
public class PayInfo {

	/**
	 * Starts as an empty object, so invalid JSON leaves every getter returning "" rather than
	 * throwing.
	 */
	private JSONObject json = new JSONObject();

	public PayInfo(String jsonStr) {
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPayParam() {
		return json.optString("payParam");
	}

	public String getPassport() {
		return json.optString("passport");
	}

	public String getGoodsCount() {
		return json.optString("goodsCount");
	}

	public String getGoodsId() {
		return json.optString("goodsId");
	}

	public String getGoodsName() {
		return json.optString("goodsName");
	}

	public String getAmount() {
		return json.optString("amount");
	}

	public String getRoleId() {
		return json.optString("roleId");
	}

	public String getRoleName() {
		return json.optString("roleName");
	}

	public String getRoleLevel() {
		return json.optString("roleLevel");
	}

	public String getServerID() {
		return json.optString("serverID");
	}

	public String getServerName() {
		return json.optString("serverName");
	}

	@Override
	public String toString() {
		// Gives the parsed JSON back, or "{}" when parsing failed.
		return json.toString();
	}
}
