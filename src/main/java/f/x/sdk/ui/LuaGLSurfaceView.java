/*
 * GL surface view for the game; it only passes the Context to the engine view.
 */
package f.x.sdk.ui;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏引擎的GL视图
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
