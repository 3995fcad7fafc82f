/*
 * Background service that periodically asks a server for new and cancelled tasks and stores the
 * response in the local task table. On creation it schedules a repeating one-minute wake-up alarm
 * aimed at BootReceiver, and starts a daemon timer that calls onGeting every five minutes. Each
 * poll sends the highest stored task id and the highest cancelled task id as query parameters. It
 * then inserts the returned taskList and cancels each id in cancelList. When the request finishes
 * or errors, it always broadcasts the check-task action.
 */
package f.x.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import f.x.api.NetCallbackListener;
import f.x.db.DBManager;
import f.x.pull.obj.TaskObject;
import f.x.pull.receiver.BootReceiver;
import f.x.tools.DBLog;
import f.x.tools.net.NetTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service{
	
	public static GetThread getThread = null;
	private Timer timer;
	/**
	 * Runs on the Timer's own background thread, so onGeting and its database lookups execute off
	 * the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			DBLog.v("PullService TimerTasking");
			onGeting();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }
	
	/**
	 * Sent after every poll, whether the response parsed, failed to parse or the request errored.
	 */
	private void finishedOnStart(){
		Intent intent2startService = new Intent(BootReceiver.ACTION_CHECK_TASK);
		// Addressed to this app, so the manifest's BootReceiver receives it from Android 8 on.
		intent2startService.setPackage(getPackageName());
		sendBroadcast(intent2startService);
	}
	
	private void wakeGeting(){
	      Intent intent = new Intent(this, BootReceiver.class);
	      intent.setAction(BootReceiver.ACTION_GET_TASK);
	      // Request code 0 and flags 0 match the same PendingIntent on every call, so a repeated
	      // onCreate replaces the alarm rather than adding another.
	      PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
	      // The first alarm fires immediately and then every 60 000 ms; ELAPSED_REALTIME_WAKEUP
	      // wakes the device even while it is asleep.
	      long firstime = SystemClock.elapsedRealtime();
	        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        // 每分钟一个周期，不停的发送广播    
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
	        		1000 * 60, sender);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DBLog.e("Pull  onCreate");
		
		wakeGeting();
		
		timer = new Timer(true);
		// A daemon timer; the first run comes after 100 ms, then every 300 000 ms, which is five
		// minutes.
		timer.schedule(task, 100, 1000 * 60 * 5);
	}
	
	private long getMaxIdTask(){
		String rowName = "taskId";
		// Builds a WHERE fragment that selects rows whose taskId equals the table maximum: taskId
		// IN (SELECT max(taskId) FROM task).
		String sql = rowName + " IN " + "(SELECT max(" + rowName + ") FROM " + "task" + ")";
		List<TaskObject> taskList = null;
		// A query failure is swallowed and treated like an empty table, which gives 0.
		try {
			taskList = DBManager.getDBManager().getTask2TaskTable(sql);
		} catch (Exception e) {
		}
		TaskObject maxTask = null;
		if(taskList != null){
			// If several rows share the maximum, the last one returned is kept; they all carry the
			// same id.
			for(TaskObject task:taskList)
				maxTask = task;
		}
		return maxTask==null?0:Long.parseLong(maxTask.getTaskId());
	}
	
	private long getMaxIdTaskCanceled(){
		String rowName = "taskId";
		// Same lookup as getMaxIdTask, restricted to rows with type -1; gives 0 when there are
		// none.
		String sql = rowName + " IN " + "(SELECT max(" + rowName + ") FROM " + "task" + " where type = -1" + ")";
		List<TaskObject> taskList = null;
		try {
			taskList = DBManager.getDBManager().getTask2TaskTable(sql);
		} catch (Exception e) {
		}
		TaskObject maxTask = null;
		if(taskList != null){
			for(TaskObject task:taskList)
				maxTask = task;
		}
		return maxTask==null?0:Long.parseLong(maxTask.getTaskId());
	}
	
	/**
	 * requested host/db_common/push/android/push?taskId=
	 */
	private void onGeting(){
		DBManager.initDBManager(this);
		long tId = getMaxIdTask();
		long tcId = getMaxIdTaskCanceled();
		String pack = getPackageName();
		// Host and user id come from shared preferences; an unset host leaves a URL that starts
		// with /db_common.
		String url = getHost() + "/db_common/push/android/push?taskId=" + tId + "&packName=" + pack + "&userId=" + getPassPort() + "&ctaskId=" + tcId;
		DBLog.e("url = " + url);
		NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
			@Override
			public void onCreate(String paramT) {
			}

			@Override
			public void onFinish(String paramT) {
				JSONObject res;
				try {
					res = new JSONObject(paramT);
					DBLog.e(paramT);
					DBManager.initDBManager(PullService.this);
					// A missing or malformed taskList is ignored, so cancelList and cd are still
					// processed.
					try {// 防止json类型错误
						DBManager.getDBManager().insertData2TaskTable(res.getJSONArray("taskList"));
					} catch (Exception e) {
					}
					// Unlike taskList, a missing cancelList throws JSONException, which skips cd;
					// the finally block still sends the broadcast.
					JSONArray jsonArray = res.getJSONArray("cancelList");
					for (int i = 0; i < jsonArray.length(); i++) {
						int tid = jsonArray.getInt(i);
						DBManager.getDBManager().cancelData2TaskTableById(tid + "");
					}
					cd = res.getInt("cd");
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					finishedOnStart();
				}
			}

			@Override
			public void onError(String paramT) {
				finishedOnStart();
			}
		});
	}
	
	/**
	 * Polling loop that calls onGeting once a minute until interrupted, then prints a message and
	 * ends.
	 */
	class GetThread extends Thread{
		@Override
		public void run() {
			try {
				while(true){
					onGeting();
					DBLog.e("pulling now:"+System.currentTimeMillis()/1000);
	                sleep(1000 * 60);
				}
			} catch (InterruptedException e) {
				System.out.println("\u951f\u7aed\u7b79\u62f7\u951f\u53eb\u8bb9\u62f7\u951f\u5c4a\u5e38");
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DBLog.e("Pull onStart");
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		// Uses the same action string as the repeating alarm intent.
		Intent intent2startService = new Intent(BootReceiver.ACTION_GET_TASK);
		intent2startService.setPackage(getPackageName());
		sendBroadcast(intent2startService);
		super.onDestroy();
		DBLog.e("pull onDestroy");
	}
	
	/**
	 * Returns an empty string when SETTINGS_PULL_HOST is unset.
	 */
	private String getHost(){
		SharedPreferences settings = getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return settings.getString("SETTINGS_PULL_HOST", "");
	}
	
	private static int cd = 60*1000;

	/**
	 * Reads the pp preference, which is sent as userId; empty when unset.
	 */
	private String getPassPort(){
		SharedPreferences settings = getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return settings.getString("pp", "");
	}

}
