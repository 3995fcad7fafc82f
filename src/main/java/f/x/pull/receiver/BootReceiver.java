package f.x.pull.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import f.x.db.DBManager;
import f.x.pull.obj.TaskObject;
import f.x.pull.service.PullService;
import f.x.tools.DBLog;

import java.util.List;

/**
 * Starts PullService after boot and on the get-task alarm, and shows the due tasks as
 * notifications on the check-task broadcast.
 */
public class BootReceiver extends BroadcastReceiver {
	public static final String ACTION_GET_TASK = "hc.x.pull.receiver.gettask";
	public static final String ACTION_CHECK_TASK = "hc.x.pull.receiver.checktask";
	private static final String CHANNEL_SOUND = "pull_task_sound";
	private static final String CHANNEL_SILENT = "pull_task_silent";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DBLog.v("BootReceiver " + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_GET_TASK.equals(action)) {
			try {
				context.startService(new Intent(context, PullService.class));
			} catch (Exception e) {
				// from API 26 a background app may not start a service
				DBLog.w("BootReceiver cannot start PullService: " + e.getMessage());
			}
		} else if (ACTION_CHECK_TASK.equals(action)) {
			checkTask(context);
		}
	}

	/**
	 * Shows every task that is due, not cancelled and not yet shown, then marks it shown. Nothing
	 * is shown or marked while notifications are switched off.
	 */
	private void checkTask(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		if (!settings.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true)) {
			return;
		}
		boolean sound = settings.getBoolean("SETTINGS_SOUND_ENABLED", true);
		DBManager.initDBManager(context);
		List<TaskObject> tasks = DBManager.getDBManager().getTask2TaskTable("shown = 0");
		long now = System.currentTimeMillis();
		for (TaskObject task : tasks) {
			if (task.getType() != -1 && task.getTime() <= now) {
				showNotification(context, task, sound);
				DBManager.getDBManager().setTaskShown(task.getTaskId());
			}
		}
	}

	private void showNotification(Context context, TaskObject task, boolean sound) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = (int) Long.parseLong(task.getTaskId());
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// the sound of a channel is fixed once created, so there is one channel per setting
			String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
			NotificationChannel channel = new NotificationChannel(channelId,
					sound ? "Push" : "Push (silent)", NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(task.getTitle())
				.setContentText(task.getText())
				.setWhen(task.getTime())
				.setAutoCancel(true);
		if (sound) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id, builder.build());
	}
}
