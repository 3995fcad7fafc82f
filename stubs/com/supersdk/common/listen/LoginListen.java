// Plain stand-in for a SuperSDK channel SDK listener; it is not SuperSDK.
package com.supersdk.common.listen;

public interface LoginListen {

	public void login_success(String msg);

	public void login_defeat(String msg);

	public void defeat(String msg);
}
