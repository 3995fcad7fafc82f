/*
 * Stores the Context given to init in a static field, replacing any earlier one.
 */
package f.x.speech;

import android.content.Context;

/**
 * 语音管理，保存语音功能要用的 Context
 */
public class SpeechManager {

	private static Context context;

	public static void init(Context context) {
		SpeechManager.context = context;
	}
}
