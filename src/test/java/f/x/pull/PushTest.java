/*
 * Drives the pull-push feature under Robolectric: each test starts ZTActivity on a fresh task
 * table, then calls the bridge entry points, the receiver's broadcasts and PullService, and checks
 * task rows, started services and posted notifications. Polling runs against a local HTTP server
 * that answers with the text the test puts in reply. poll() creates the service, waits for one
 * more check-task broadcast and destroys it, so each call covers one poll cycle. rows() flattens
 * the task table to "id:type:title " entries for comparison.
 */
package f.x.pull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortara.xlcs4.qipa.ZTActivity;
import com.sun.net.httpserver.HttpServer;

import f.x.db.DBManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pull.obj.TaskObject;
import f.x.pull.receiver.BootReceiver;
import f.x.pull.service.PullService;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app;
	/**
	 * The test thread writes this and the server's handler thread reads it, hence volatile; null
	 * makes the server answer 500.
	 */
	volatile String reply;

	@Before
	public void setUp() throws Exception {
		// the task table of an earlier test's application must not carry over
		Field f = DBManager.class.getDeclaredField("dbManager");
		f.setAccessible(true);
		f.set(null, null);
		Robolectric.buildActivity(ZTActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void initPushManagerStartsPullService() {
		DBJNIInterface.initPushManager();
		assertEquals(PullService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pollStoresTasksAndCancellations() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, which is read back for setPullHost.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/db_common/push/android/push", x -> {
			queries.add(x.getRequestURI().getQuery());
			byte[] b = reply == null ? new byte[0] : reply.getBytes("UTF-8");
			// A response length of -1 means no body, so a null reply gives a bare 500 and an empty
			// one a bare 200.
			x.sendResponseHeaders(reply == null ? 500 : 200, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			DBJNIInterface.setPullHost("http://127.0.0.1:" + server.getAddress().getPort());
			poll("{\"taskList\":[{\"taskId\":5,\"time\":1000,\"title\":\"a\"},{\"taskId\":6,\"time\":1000},{\"taskId\":11,\"time\":1000}],\"cancelList\":[6,9],\"cd\":60000}");
			// The table starts empty, so the first request carries zero for both ids and an empty
			// userId.
			assertEquals("taskId=0&packName=com.nortara.xlcs4.qipa&userId=&ctaskId=0", queries.get(0));
			// Tasks 5 and 11 are stored as type 0. Task 6 is stored, then cancelled to -1, and its
			// missing title shows as an empty string. Task 9 appears only in cancelList, so it is
			// added as a cancelled row with a null title. The expected rows run by ascending
			// taskId.
			assertEquals("5:0:a 6:-1: 9:-1:null 11:0: ", rows());
			// no cancelList: the tasks are still stored
			poll("{\"taskList\":[{\"taskId\":12,\"time\":1000}]}");
			// The next request reports the highest ids seen so far: task 11 and cancellation 9
			// from the first reply.
			assertTrue(queries.get(1), queries.get(1).startsWith("taskId=11&") && queries.get(1).endsWith("&ctaskId=9"));
			// a malformed taskList: the cancellations are still applied
			poll("{\"taskList\":{},\"cancelList\":[5]}");
			// Task 5 turns to -1 and keeps title a, and task 12 from the second reply is stored as
			// 0.
			assertEquals("5:-1:a 6:-1: 9:-1:null 11:0: 12:0: ", rows());
			// a server error: the check-task broadcast is still sent
			poll(null);
		} finally {
			// Stopping the server in finally frees it even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void destroyedServiceStopsPolling() throws Exception {
		ServiceController<PullService> service = Robolectric.buildService(PullService.class).create();
		Field f = PullService.class.getDeclaredField("timer");
		f.setAccessible(true);
		service.destroy();
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
		// the test expects destroy to have cancelled it.
		assertThrows(IllegalStateException.class, () -> ((Timer) f.get(service.get())).schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
	}

	@Test
	public void setPushMsgStoresOnceAndCancelTask2PushCancels() {
		DBJNIInterface.setPushMsg("[{\"taskId\":7,\"time\":1000,\"title\":\"t\"},{\"taskId\":8,\"time\":1000}]");
		// Re-sending taskId 7 with a new time and title changes nothing: the row keeps title t.
		DBJNIInterface.setPushMsg("[{\"taskId\":7,\"time\":2000,\"title\":\"u\"}]");
		assertEquals("7:0:t 8:0: ", rows());
		// The argument is a where clause on the task table. A matching row becomes type -1 and
		// keeps its title.
		DBJNIInterface.cancelTask2Push("taskId = 7");
		assertEquals("7:-1:t 8:0: ", rows());
	}

	@Test
	public void checkTaskShowsDueTasksOnceBySwitches() {
		DBJNIInterface.setPushMsg("[{\"taskId\":1,\"time\":1000,\"title\":\"T\",\"text\":\"X\"},"
				+ "{\"taskId\":2,\"time\":253402300799000},{\"taskId\":3,\"time\":1000}]");
		DBJNIInterface.cancelTask2Push("taskId = 3");
		NotificationManager m = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(m);
		// Only task 1 gives a notification, since 3 was cancelled and 2 yields none. The
		// notification id is the taskId, as getNotification(1) and later getNotification(4) show.
		checkTask();
		assertEquals(1, nm.size());
		Notification n = nm.getNotification(1);
		assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("X", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(m.getNotificationChannel(n.getChannelId()).getSound());
		m.cancelAll();
		// A task that was shown once is not shown again, even after its notification is cleared.
		checkTask();
		assertEquals(0, nm.size());

		DBJNIInterface.setPushMsg("[{\"taskId\":4,\"time\":1000}]");
		DBJNIInterface.pushSwitch(0);
		DBJNIInterface.pushSoundSwitch(0);
		checkTask();
		// With pushSwitch(0) nothing is posted, but task 4 is kept: switching back on shows it.
		assertEquals(0, nm.size());
		DBJNIInterface.pushSwitch(1);
		checkTask();
		n = nm.getNotification(4);
		// pushSoundSwitch(0) leaves the channel without a sound and the DEFAULT_SOUND flag unset.
		assertNull(m.getNotificationChannel(n.getChannelId()).getSound());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void bootAndGetTaskStartPullService() {
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, BootReceiver.ACTION_GET_TASK }) {
			app.sendBroadcast(new Intent(action));
			// Idling the main looper lets the receiver run before the check. The action is the
			// assertion message, so a failure names it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(action, PullService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
	}

	void checkTask() {
		app.sendBroadcast(new Intent(BootReceiver.ACTION_CHECK_TASK));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// caller checks notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the service, whose timer polls once, and waits for its check-task broadcast. */
	void poll(String body) throws Exception {
		// reply is set before the service exists, so its first request already sees this body.
		reply = body;
		// This count is the baseline: one more broadcast marks the end of this poll.
		long sent = checkTasksSent();
		ServiceController<PullService> service = Robolectric.buildService(PullService.class).create();
		try {
			// Each round advances the Robolectric main looper 10 ms for main-thread work and
			// sleeps 10 ms of real time for the timer and HTTP threads. After 500 rounds, at least
			// 5 seconds of sleep, it gives up.
			for (int i = 0; i < 500 && checkTasksSent() == sent; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			assertEquals(sent + 1, checkTasksSent());
		} finally {
			// Destroying the service stops its timer, so it cannot poll into a later call.
			service.destroy();
		}
	}

	long checkTasksSent() {
		// The shadow keeps every broadcast the application sent, so this count only grows.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> BootReceiver.ACTION_CHECK_TASK.equals(i.getAction())).count();
	}

	String rows() {
		// Each row ends in a space, so expected strings end with one, and a null title prints as
		// null.
		String s = "";
		for (TaskObject t : DBManager.getDBManager().getTask2TaskTable(null))
			s += t.getTaskId() + ":" + t.getType() + ":" + t.getTitle() + " ";
		return s;
	}
}
