/*
 * Starts ZTActivity as soon as it is created and finishes itself, so pressing back from the game
 * never returns here.
 */
package com.nortara.xlcs4.qipa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 初始化和游戏之间的一步：没有更新要做，直接进入游戏界面
 */
public class ZTUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ZTActivity.class));
		finish();
	}
}
