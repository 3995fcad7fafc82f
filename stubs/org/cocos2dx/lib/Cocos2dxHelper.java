// Plain stand-in for the cocos2d-x engine's helper class; it is not cocos2d-x.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private Cocos2dxHelper() {
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
