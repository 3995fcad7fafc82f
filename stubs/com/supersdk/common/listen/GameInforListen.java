// Plain stand-in for a SuperSDK channel SDK listener; it is not SuperSDK.
package com.supersdk.common.listen;

public interface GameInforListen {

	public void game_info_success(String msg);

	public void game_info_defeat(String msg);

	public void defeat(String msg);
}
