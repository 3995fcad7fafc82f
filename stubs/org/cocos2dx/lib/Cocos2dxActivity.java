// Plain stand-in for the Java side of the cocos2d-x engine's activity; it is not cocos2d-x.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	public static final String TAG = "Cocos2dxActivity";

	private static Activity sActivity;

	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		FrameLayout frame = new FrameLayout(this);
		Cocos2dxGLSurfaceView view = onCreateView();
		if (view != null) {
			frame.addView(view);
		}
		setContentView(frame);
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	// The engine's GL thread is stood in for by the main looper.
	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}

	protected void onForceResume() {
	}

	public static void openURL(String url) {
		Activity activity = sActivity;
		if (activity == null) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
