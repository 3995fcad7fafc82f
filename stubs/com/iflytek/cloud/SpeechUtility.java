// Plain stand-in for iFlytek's speech SDK utility; it is not the iFlytek SDK. There is no speech service here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	private final String mAppId;

	private SpeechUtility(String appId) {
		mAppId = appId;
	}

	public static synchronized SpeechUtility createUtility(Context context, String appId) {
		sUtility = new SpeechUtility(appId);
		return sUtility;
	}
}
