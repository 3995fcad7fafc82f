package com.nortara.xlcs4.qipa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as its Android host: launches the manifest's launcher activity,
 * grants its permission request, follows each activity it starts to the game screen and prints the
 * activities it passes and the app's log. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		followTo(launchAndAnswer(PackageManager.PERMISSION_GRANTED), ZTActivity.class);
		System.out.println("start: the game screen is up");
	}

	/** Launches the manifest's launcher activity and answers its permission request with the given result. */
	static Activity launchAndAnswer(int result) throws Exception {
		// The loading spinner restarts itself forever: frames run only when asked for.
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			System.out.println("start: answering " + Arrays.toString(request.requestedPermissions) + " with " + result);
			if (result == PackageManager.PERMISSION_GRANTED) {
				shadowOf(app).grantPermissions(request.requestedPermissions);
			}
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, result);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		return activity;
	}

	/** Follows each activity that the app starts until one of the given type is up. */
	static Activity followTo(Activity activity, Class<? extends Activity> type) throws Exception {
		while (!type.isInstance(activity)) {
			activity = launch(nextStarted(activity));
		}
		return activity;
	}

	static Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("start: " + intent.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper until the activity starts another of the app's activities (the resource copy
	 * runs on its own threads); the system's permission screen is passed over.
	 */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// a task that another thread posts runs only once the looper's clock moves on
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError(activity + " started nothing");
	}
}
