/*
 * Channel SDK actions the game triggers; DBHandler calls same-named methods on the game activity
 * for six of them.
 */
package f.x.api;

import f.x.pojo.PayInfo;

import org.json.JSONObject;

/**
 * 渠道SDK接口：游戏通过 DBHandler 调用，由游戏Activity实现
 */
public interface DBSDKImpl {

	void initGame();

	void gotoLogin();

	void gotoHome();

	void createSid(JSONObject obj);

	void gotoPay(PayInfo payInfo);

	void initSDK();

	void exitSDK();

	void logoutSDK();
}
