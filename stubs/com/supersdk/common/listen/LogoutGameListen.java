// Plain stand-in for a SuperSDK channel SDK listener (exit dialog); it is not SuperSDK.
package com.supersdk.common.listen;

public interface LogoutGameListen {

	public void confirm();

	public void cancel();
}
