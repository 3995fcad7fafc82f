/*
 * Robolectric tests that drive the game's bridge entry points on DBJNIInterface against a freshly
 * set-up ZTActivity. They check what each SDK job leaves behind: the stored login message, the
 * status text and its colour, Lua callbacks, started intents, dialogs, and whether the process was
 * killed. Calls that post work to the main thread are followed by idle() so that work runs before
 * the assertions. Lua is faked by registering Java lambdas as globals on Cocos2dxLuaJavaBridge.
 */
package com.nortara.xlcs4.qipa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.os.strictmode.FileUriExposedViolation;
import android.os.strictmode.Violation;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.TextView;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	/**
	 * Lua's game-info answer with every field the role report reads; tests derive variants from it
	 * with replace.
	 */
	private static final String ROLE = "{lv:'7',role_id:'r1',role_name:'Ann',server_id:'s1',server_name:'S1',battle_power:'99'}";

	private ZTActivity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(ZTActivity.class).setup().get();
	}

	private static void idle() {
		// Runs every task already due on the main looper, which Robolectric's paused looper does
		// not run by itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView status() throws Exception {
		// tv_userInfo is private to ZTActivity, so it is read by reflection; the SDK results are
		// written to this text view.
		Field f = ZTActivity.class.getDeclaredField("tv_userInfo");
		f.setAccessible(true);
		return (TextView) f.get(game);
	}

	/** The role data the SDK echoes on the status text. */
	private JSONObject report(String action, String lua) throws Exception {
		// Sets the given text as Lua's game-info answer, then triggers the action. The status is
		// expected to hold a heading line and then the JSON, and a split with limit 2 keeps
		// everything after the first line break as one string.
		Cocos2dxLuaJavaBridge.registerLuaGlobal("GetGameInfo", a -> lua);
		DBJNIInterface.doAction2SDKJNI("{action:'" + action + "',parameter:''}");
		return new JSONObject(status().getText().toString().split("\n", 2)[1]);
	}

	private static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	@Test
	public void loginStoresLoginMessage() throws Exception {
		AppManager.getAppManager().setLoginMsg("");
		DBJNIInterface.dbGotoLoginJNI();
		idle();
		JSONObject msg = new JSONObject(DBJNIInterface.getLoginMsgJNI());
		assertEquals("xlcs4", msg.getString("game_mark"));
		assertEquals("qipa", msg.getString("flag"));
		assertFalse(msg.getString("token").isEmpty());
		assertFalse(msg.getString("super_user_id").isEmpty());
		assertEquals("android", msg.getString("os"));
		assertEquals("qipa", msg.getString("sub_channel"));
		// The login URL is stored under a key name taken from the settings, not under a fixed key.
		assertEquals("http://login.example/login",
				msg.getString(AppManager.getAppManager().getSettingInfo().getLoginActionField()));
	}

	@Test
	public void payShowsUnpaidInRed() throws Exception {
		DBJNIInterface.dbGotoPayJNI("{payParam:'p1',passport:'u1',goodsCount:'1',goodsId:'g1',goodsName:'Gems',"
				+ "amount:'6.00',roleId:'r1',roleName:'Ann',roleLevel:'3',serverID:'s1',serverName:'S1'}");
		idle();
		// The test expects the payment report to fail here and checks both the red colour and the
		// failure heading.
		assertEquals(Color.RED, status().getCurrentTextColor());
		assertTrue(status().getText().toString().startsWith("上报支付失败"));
	}

	@Test
	public void roleReportShowsRoleData() throws Exception {
		JSONObject echo = report("ucSdkSubmitExtendData", ROLE);
		// Black marks a successful report. The assertions map each Lua field to its renamed echo
		// field, for example lv '7' to role_level "7" and server_id to service_id.
		assertEquals(Color.BLACK, status().getCurrentTextColor());
		assertEquals("enterserver", echo.getString("role_type"));
		assertEquals("7", echo.getString("role_level"));
		assertEquals("r1", echo.getString("role_id"));
		assertEquals("Ann", echo.getString("role_name"));
		assertEquals("s1", echo.getString("service_id"));
		assertEquals("S1", echo.getString("service_name"));
		assertEquals("99", echo.getString("power_value"));
	}

	@Test
	public void roleReportRules() throws Exception {
		// A level of -1 is reported as 1, and the action name picks role_type: updateLevel gives
		// levelup and createPlayerNotify gives createrole.
		assertEquals("1", report("ucSdkSubmitExtendData", ROLE.replace("'7'", "'-1'")).getString("role_level"));
		assertEquals("levelup", report("updateLevel", ROLE).getString("role_type"));
		assertEquals("createrole", report("createPlayerNotify", ROLE).getString("role_type"));
		// a Lua answer lacking a field sends nothing, not even the role data of the call before
		status().setText("before");
		Cocos2dxLuaJavaBridge.registerLuaGlobal("GetGameInfo", a -> "{lv:'7',role_id:'r1'}");
		DBJNIInterface.doAction2SDKJNI("{action:'ucSdkSubmitExtendData',parameter:''}");
		assertEquals("before", status().getText().toString());
	}

	@Test
	public void logoutClearsLoginAndCallsLuaOnce() {
		DBJNIInterface.dbGotoLoginJNI();
		idle();
		// A login is stored first; otherwise an empty message seen during logout would prove
		// nothing.
		assertFalse(DBJNIInterface.getLoginMsgJNI().isEmpty());
		List<String> seen = new ArrayList<>();
		// The callback records the login message at the moment it runs, so the list shows both how
		// often it ran and that logout had already cleared the message.
		Cocos2dxLuaJavaBridge.registerLuaGlobal("GoEnterLoginScene", a -> {
			seen.add(DBJNIInterface.getLoginMsgJNI());
			return "";
		});
		DBJNIInterface.dbGotoLogoutSDKJNI();
		idle();
		assertEquals(Arrays.asList(""), seen);
	}

	private static void click(int button) {
		// Acts on the most recently shown alert dialog, so a dialog must be open before each
		// click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void exitDialogCancelStaysConfirmEnds() {
		// The back key is consumed and opens the exit dialog; cancelling it must neither kill the
		// process nor finish the activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(killed());
		assertFalse(game.isFinishing());
		// The SDK exit call opens the same dialog, and confirming it kills the process.
		DBJNIInterface.dbGotoExitSDKJNI();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(killed());
	}

	@Test
	public void initHomeInstallAndReboot() throws Exception {
		// Seeds a stale login and an uninitialised state so the init job's effects show: it clears
		// the login and sets the state to 1.
		AppManager.getAppManager().setLoginMsg("{}");
		AppManager.getAppManager().setSDKInitState(0);
		DBJNIInterface.dbGotoInitSDKJNI();
		idle();
		assertEquals("", DBJNIInterface.getLoginMsgJNI());
		assertEquals(1, DBJNIInterface.dbGetInitSDKState());
		DBJNIInterface.dbGotoHomeJNI();
		idle();
		// Home is started as an intent with the home category, while the game activity keeps
		// running.
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(game.isFinishing());
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		// the file-Uri check is recorded here rather than killing the VM, so that a leak report from
		// another test's finalizer cannot end the run
		List<Violation> exposed = new CopyOnWriteArrayList<>();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyListener(Runnable::run, v -> {
			if (v instanceof FileUriExposedViolation) {
				exposed.add(v);
			}
		}).build());
		try {
			String dir = AppManager.getAppManager().getSettingInfo().getGameDir();
			// The second path has a subfolder and a space in the file name, so the provider lookup
			// is checked for a nested path and for a name that needs escaping.
			for (String apk : new String[] { dir + "g.apk", dir + "update/g 2.apk" }) {
				new File(apk).getParentFile().mkdirs();
				// Each file's content is its own path, so the size check compares against the
				// path's length, which equals the byte count while the path is single-byte text.
				Files.write(Paths.get(apk), apk.getBytes(StandardCharsets.UTF_8));
				DBJNIInterface.dbInstallAPKJNI(apk);
				idle();
				Intent install = shadowOf(game).getNextStartedActivity();
				assertEquals(Collections.emptyList(), exposed);
				assertEquals(Intent.ACTION_VIEW, install.getAction());
				assertEquals("application/vnd.android.package-archive", install.getType());
				assertEquals("content", install.getData().getScheme());
				assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
				// the provider finds the APK behind the Uri
				try (Cursor c = game.getContentResolver().query(install.getData(), null, null, null, null)) {
					assertTrue(c.moveToFirst());
					assertEquals(new File(apk).getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
					assertEquals(apk.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
				}
			}
		} finally {
			StrictMode.setVmPolicy(policy);
		}
		assertFalse(killed());
		// Reboot starts ZTInitActivity again and then kills the process.
		DBJNIInterface.dbRebootJNI();
		idle();
		assertEquals(ZTInitActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(killed());
	}

	@Test
	public void webActionAndOpenURLOpenThePage() {
		// No idle is needed here: both the web action and openURL start their VIEW intent during
		// the call.
		DBJNIInterface.doAction2SDKJNI("{action:'web',parameter:'http://localhost/news'}");
		assertEquals("http://localhost/news", shadowOf(game).getNextStartedActivity().getDataString());
		DBJNIInterface.openURL("http://localhost/help");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/help", view.getDataString());
	}
}
