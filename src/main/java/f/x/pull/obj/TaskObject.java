package f.x.pull.obj;

/**
 * One row of the task table: a push to show as a notification at a given time.
 */
public class TaskObject {
	private String taskId;
	/** -1 when the task was cancelled. */
	private int type;
	/** When to show the notification, in millis. */
	private long time;
	private String title;
	private String text;

	public TaskObject(String taskId, int type, long time, String title, String text) {
		this.taskId = taskId;
		this.type = type;
		this.time = time;
		this.title = title;
		this.text = text;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
