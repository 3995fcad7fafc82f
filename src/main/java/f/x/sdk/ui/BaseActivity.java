/*
 * Base activity that registers itself with AppManager as the current activity on creation and then
 * calls the subclass hook initGame. It supplies shared dialog helpers: an indeterminate loading
 * dialog, a horizontal copy-progress dialog, one-button alerts and two-button confirms. It also
 * provides precondition checks for network, external storage and the game directory, which dbInit
 * chains before running initGame again. endGame kills the whole process rather than finishing the
 * activity.
 */
package f.x.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;

import f.x.AppManager;
import f.x.tools.FileTools;
import f.x.tools.net.NetTools;

import java.io.File;

public abstract class BaseActivity extends Activity{
	
	private final String LOCK_TAG = "DBLOCKED";
	
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Only one loading dialog is tracked; calling showLoading twice replaces the reference, so
	 * hideLoading dismisses only the latest one.
	 */
	private ProgressDialog progressDialog;
	public ProgressDialog copyProgress;
	
	//显示加载等待的条框
	public void showLoading(String msg){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	//关闭加载等待条框
	public void hideLoading(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
//==============弹框相关=============================================================
	class endGameOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			endGame();
		}
	}
	
	/**
	 * Runs the dbInit checks again when its button is pressed.
	 */
	class reTryDBInitOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dbInit();
		}
	}
	
	/**
	 * 弹框提示
	 * @param act			按钮的监听
	 * @param title			标题
	 * @param msg			提示信息
	 * @param btnStr		按钮的文字
	 */
	public void alert(DialogInterface.OnClickListener act, String title, String msg, String btnStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog can only be closed through its button.
		builder.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btnStr, act).show();
	}
	
	public void confirm(DialogInterface.OnClickListener yes_act, 
			DialogInterface.OnClickListener no_act, 
			String title, String msg, String yesBtnStr, String noBtnStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg).setCancelable(false)
			.setPositiveButton(yesBtnStr, yes_act)
			.setNegativeButton(noBtnStr, no_act).show();
	}
	
//==========抽象方法====================================================================
	
    /**
     * 初始化时调用
     */
    public abstract void initGame();
    
//===================生命周期===============================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// AppManager receives this activity before initGame runs, so subclass setup already finds
		// it in the current-activity slot.
		AppManager.getAppManager().setCurActivity(this);
		
		initGame();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
     
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
//====检查函数===================================================================
    /**
     * 检查db初始化的条件是否都具备了  
     */
    protected void dbInit(){
    	// Checks short-circuit in order: network, then storage, then game directories. initGame
    	// runs only if all three pass, and nothing is shown otherwise.
    	if( checkIsNetWorking() && checkExternalStorageState() && checkGameResDir() ){
    		initGame();
    	}
    }
    /**
     * 检查网络链接是否正常
     */
    protected boolean checkIsNetWorking(){
    	return NetTools.isNetAvailable(this);
    }
     
    /**
     * check game resource directory
     */
    protected boolean checkGameResDir(){
    	// mkdir creates only the final path element, so the check fails when the parent directory
    	// doesn't exist.
    	boolean flag = true;
    	File gameDir = new File(AppManager.getAppManager().getSettingInfo().getGameDir());
    	if(!gameDir.exists()){
    		flag = gameDir.mkdir();
    	}
    	
    	File resDir = new File(AppManager.getAppManager().getSettingInfo().getGameResDir());
    	if(flag){
    		if(!resDir.exists()){
    			flag = resDir.mkdir();
    		}
    	}
    	
    	return flag;
    }
    /**
     * check external storage state
     */
    protected boolean checkExternalStorageState(){
    	int exstate = FileTools.getExternalStorageState();
    	// Codes 0 and 2 count as unavailable; any other value, including unknown ones, counts as
    	// available.
    	switch (exstate) {
			case 0:
			case 2:
				return false;
			default:
				return true;
		}
    }
    
  //进度条
  	public void showCopyProgress(int x){
  		copyProgress = new ProgressDialog(this);
  		copyProgress.setTitle("正在准备数据");
  		copyProgress.setMessage("请稍候...");
  		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  		copyProgress.setCancelable(false);
  		copyProgress.show();
  		// Progress passed to updateCopyProgress is measured against this maximum x.
  		copyProgress.setMax(x);
  	}
  	
  	public void updateCopyProgress(long i){
  		if(copyProgress!=null){
  			// The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
  			copyProgress.setProgress((int)i);
  		}
  	}
  	
  	public void finishCopyProgress(){
  		if(copyProgress!=null){
  			copyProgress.dismiss();
  		}
  	}
  	/**
 	 * 关闭游戏，供应用程序内部调用。
 	 */
	 public void endGame(){
		 // Kills the current process outright, so the lifecycle callbacks of open activities don't
		 // run.
		 Process.killProcess(Process.myPid());
	 }

	
}
