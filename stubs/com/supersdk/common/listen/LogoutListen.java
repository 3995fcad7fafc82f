// Plain stand-in for a SuperSDK channel SDK listener; it is not SuperSDK.
package com.supersdk.common.listen;

public interface LogoutListen {

	public void logout_success(String msg);

	public void logout_defeat(String msg);

	public void defeat(String msg);
}
