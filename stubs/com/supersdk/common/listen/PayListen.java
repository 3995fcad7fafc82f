// Plain stand-in for a SuperSDK channel SDK listener; it is not SuperSDK.
package com.supersdk.common.listen;

public interface PayListen {

	public void pay_success(String msg);

	public void pay_defeat(String msg);

	public void defeat(String msg);
}
