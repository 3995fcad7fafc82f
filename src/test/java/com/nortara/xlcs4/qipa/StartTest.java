/*
 * Robolectric tests of the app's start path. They reuse StartApp's helpers to launch the launcher
 * activity, answer its permission request and follow each started activity to the game screen.
 * They check the resource copy into the game directory on external storage and when later starts
 * repeat it, the copy of a lone big-version file, the zipping of the log folder on start, and the
 * dialog shown when a permission is denied. Files written by one start stay on disk for the next
 * start within the same test.
 */
package com.nortara.xlcs4.qipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import f.x.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The game directory that ZTInitActivity's settings name. */
	private static File gameDir() {
		return new File(Environment.getExternalStorageDirectory(), "com.nortara.xlcs4.qipa");
	}

	private static void startToGame() throws Exception {
		StartApp.followTo(StartApp.launchAndAnswer(PackageManager.PERMISSION_GRANTED), ZTActivity.class);
	}

	private static void write(File file, String text) throws Exception {
		// Creates missing parent folders first, so tests can place files where the app has made
		// none yet.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void firstStartCopiesTheResourcesAndLaterStartsOnlyWhenTheBundledOnesAreNewer() throws Exception {
		Activity init = StartApp.launchAndAnswer(PackageManager.PERMISSION_GRANTED);
		final List<String> shown = new ArrayList<String>();
		((TextView) init.findViewById(R.id.textView2)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		StartApp.followTo(init, ZTActivity.class);
		// One more short run of the main looper lets progress updates posted by the copy threads
		// reach the view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// the progress counts all that was copied so far: the last file's share ends at 100%
		String done = init.getString(R.string.unzipRes) + "100%";
		// Only the last two entries are compared, since the test does not fix the partial
		// percentages shown before them.
		assertEquals(Arrays.asList(done, done), shown.subList(shown.size() - 2, shown.size()));
		File res = new File(gameDir(), "Resource");
		assertEquals(new File(AppManager.getAppManager().getSettingInfo().getGameResDir()), res);
		// A .nomedia file keeps media scanners from indexing the copied game files.
		assertTrue(new File(res, ".nomedia").exists());
		assertEquals("{\"resVersion\": 1}\n", new String(Files.readAllBytes(new File(res, "res/config.json").toPath())));
		assertTrue(new File(res, "v.json").exists());

		// the copy is current: nothing is copied
		new File(res, "res/config.json").delete();
		// The deleted file stays gone, which shows no copy ran while v.json was unchanged.
		startToGame();
		assertFalse(new File(res, "res/config.json").exists());

		// an older copy is replaced
		write(new File(res, "v.json"), "{\"version\": \"0\"}");
		startToGame();
		assertTrue(new File(res, "res/config.json").exists());
	}

	/** The launcher activity of a build whose bundled resources carry only the big version file. */
	public static class BigVersionOnly extends ZTInitActivity {
		/**
		 * The test sets this before the activity is built; getAssets returns it, so the start code
		 * reads these assets instead of the app's own.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void aBigVersionFileAloneIsCopiedToo() throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
		// Pairs of asset name and content: even indexes hold names, and each odd index holds the
		// text for the name before it.
		String[] files = { "v2.json", "{\"version\": \"2\", \"size\": \"30\"}", "filelist.json", "{\"files\": [\"v2.json\"]}" };
		for (int i = 0; i < files.length; i += 2) {
			// Entries go under assets/ so the zip can be loaded as APK assets behind an
			// AssetManager.
			out.putNextEntry(new ZipEntry("assets/" + files[i]));
			out.write(files[i + 1].getBytes());
		}
		out.close();
		BigVersionOnly.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		// The permissions are granted up front, so no request has to be answered before the start
		// goes on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		ShadowChoreographer.setPaused(true);
		Activity init = Robolectric.buildActivity(BigVersionOnly.class).setup().get();
		// With only the big version file bundled, the start goes to ZTUpdateActivity and the file
		// is copied byte for byte under Resource.
		assertEquals(ZTUpdateActivity.class.getName(), StartApp.nextStarted(init).getComponent().getClassName());
		assertEquals(files[1], new String(Files.readAllBytes(new File(gameDir(), "Resource/v2.json").toPath())));
	}

	@Test
	public void aCrashDumpIsZippedIntoTheGameDirectoryOnStart() throws Exception {
		// The crash flag asks the start to look for a dump; the first start shows that the flag
		// alone, with only a log file, zips nothing.
		RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
				.putString("crash", "1").commit();
		File logDir = new File(gameDir(), "log");
		write(new File(logDir, "f.log"), "log");

		// no dump: nothing is zipped
		startToGame();
		assertTrue(new File(logDir, "f.log").exists());
		assertFalse(new File(gameDir(), "log.zip").exists());

		write(new File(logDir, "game.dmp"), "dump");
		startToGame();
		// With a dump present, the whole log folder is zipped into log.zip beside it and then
		// removed.
		assertFalse(logDir.exists());
		List<String> names = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(gameDir(), "log.zip")));
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			names.add(entry.getName());
		}
		zip.close();
		assertTrue(names.contains("f.log") && names.contains("game.dmp"));
	}

	@Test
	public void aDeniedPermissionShowsTheDialogAndClosesTheApp() throws Exception {
		// PERMISSION_DENIED is given for every requested permission and none is granted, so the
		// start must stop at the dialog.
		Activity init = StartApp.launchAndAnswer(PackageManager.PERMISSION_DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(init.getString(R.string.request_permissions_fail), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Advances the looper so the work posted by the click runs before the finish check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(init.isFinishing());
		// only the system's permission screen was started, none of the app's activities
		for (Intent next = shadowOf(init).getNextStartedActivity(); next != null; next = shadowOf(init).getNextStartedActivity()) {
			assertNull(next.getComponent());
		}
	}
}
