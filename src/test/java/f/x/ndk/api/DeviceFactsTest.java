/*
 * Robolectric tests that set device state through shadows of a fresh ZTActivity's system services
 * and read it back through the DBJNIInterface getters. Further tests cover the photo picker, the
 * camera, location, vibration and the floating memory button. The getters depend on which activity
 * AppManager holds as current, as the test that swaps in a plain Activity shows. Media is a
 * content provider registered under the media authority, so the image rows that are inserted and
 * queried can be controlled.
 */
package f.x.ndk.api;

import static android.Manifest.permission.*;
import static android.net.NetworkCapabilities.*;
import static android.os.BatteryManager.*;
import static android.provider.MediaStore.Images.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.nortara.xlcs4.qipa.ZTActivity;

import f.x.AppManager;
import f.x.photo.PhotoManager;
import f.x.sdk.ui.GameAcitivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

	static ZTActivity game() {
		return Robolectric.buildActivity(ZTActivity.class).setup().get();
	}

	/**
	 * Gives the active network a capabilities object carrying only the given transport, which the
	 * network-type getter reads.
	 */
	static void net(Activity a, int transport) {
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		shadowOf(nc).addTransportType(transport);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
	}

	static void battery(Activity a, int level, int status) {
		// A sticky broadcast stays available to later receivers, so the getters can read it after
		// it is sent; scale is fixed at 200, so level 150 becomes 75 percent.
		a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level)
				.putExtra(EXTRA_SCALE, 200).putExtra(EXTRA_STATUS, status));
	}

	static void waitFor(Button b, String regex) throws Exception {
		// Polls up to 500 rounds of a 10 ms looper advance plus a 10 ms sleep, about five seconds
		// at most, because the button text is updated from a timer thread.
		for (int i = 0; i < 500 && !b.getText().toString().matches(regex); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(b.getText().toString(), b.getText().toString().matches(regex));
	}

	@Test
	public void factsComeFromTheDevice() {
		ZTActivity a = game();
		net(a, TRANSPORT_WIFI);
		// Wi-Fi maps to 2 and cellular to 1; no network gives 0 in a later test.
		assertEquals(2, DBJNIInterface.getNetTypeJNI());
		net(a, TRANSPORT_CELLULAR);
		assertEquals(1, DBJNIInterface.getNetTypeJNI());
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setBSSID("01:02:03:04:05:06");
		shadowOf(wi).setRssi(-50);
		shadowOf(wi).setMacAddress("0a:0b:0c:0d:0e:0f");
		shadowOf(a.getSystemService(WifiManager.class)).setConnectionInfo(wi);
		// An RSSI of -50 is expected to give level 3.
		assertEquals(3, DBJNIInterface.getWifiLevelJNI());
		assertEquals("0a:0b:0c:0d:0e:0f", DBJNIInterface.getLocalMacAddressJNI());
		assertEquals("0a:0b:0c:0d:0e:0f", DBJNIInterface.getPhoneMAC());
		battery(a, 150, BATTERY_STATUS_CHARGING);
		assertEquals(75, DBJNIInterface.getBatteryLevelJNI());
		assertEquals(1, DBJNIInterface.getBatteryStatusJNI());
		// Registers 30000 total, 26000 free and 25600 available blocks for external storage; the
		// getter is expected to report 100 from these.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 30000, 26000, 25600);
		assertEquals(100, DBJNIInterface.getStorageFreeSizeJNI());
		ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
		tm.setImei("861234567890123");
		tm.setSubscriberId("460001234567890");
		assertEquals("861234567890123", DBJNIInterface.getPhoneIMEI());
		assertEquals("460001234567890", DBJNIInterface.getPhoneIMSI());
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 512 << 20 bytes is 512 × 1,048,576, which the memory getter reports as 512.
		mi.availMem = 512L << 20;
		shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		assertEquals(512f, DBJNIInterface.getAvailMemoryJNI(), 0);
		String doc = DBJNIInterface.getGameDocPathJNI();
		// The resource path must lie inside the document path, which ends with a separator so
		// names can be appended to it directly.
		assertTrue(doc.endsWith(File.separator) && DBJNIInterface.getGameResPathJNI().startsWith(doc));
		assertEquals("35", DBJNIInterface.getOSVersion());
		assertEquals(0, DBJNIInterface.getStatusBarHeight());
		assertNotNull(DBJNIInterface.getSystemTTFs());
		assertEquals("1.0", DBJNIInterface.getAppVersionJNI());
		assertEquals("supersdk", DBJNIInterface.getSDKNameJNI());
		assertEquals(1, DBJNIInterface.getSDKTypeJNI());
		assertEquals("xlcs4", DBJNIInterface.getGameMark());
		assertEquals("qipa", DBJNIInterface.getGameFlag());
	}

	@Test
	public void lteLevelWithAFailingGetDbmAndAnUnknownGsmReading() {
		ZTActivity a = game();
		ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// With LTE set and no signal strength yet, the first call only has to return without
		// throwing; idle runs whatever it posted.
		DBJNIInterface.getLteLevelJNI();
		shadowOf(Looper.getMainLooper()).idle();
		// A signal strength whose getDbm throws and whose GSM reading is 99 must still give level
		// 0.
		tm.setSignalStrength(new SignalStrength() {
			public int getDbm() {
				throw new UnsupportedOperationException();
			}

			public int getGsmSignalStrength() {
				return 99;
			}
		});
		assertEquals(0, DBJNIInterface.getLteLevelJNI());
	}

	@Test
	public void batteryAndStatusBarOffTheGameScreen() {
		game();
		// Making a plain Activity current turns the battery, status-bar and notch getters to 0, as
		// they only read the game screen.
		AppManager.getAppManager().setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(0, DBJNIInterface.getBatteryLevelJNI());
		assertEquals(0, DBJNIInterface.getBatteryStatusJNI());
		assertEquals(0, DBJNIInterface.getStatusBarHeight());
		assertEquals(0, DBJNIInterface.getNotchHeight2());
	}

	@Test
	public void noNetworkAndBatteryStates() {
		ZTActivity a = game();
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, DBJNIInterface.getNetTypeJNI());
		// A full battery counts as charging (1); discharging gives 0.
		battery(a, 200, BATTERY_STATUS_FULL);
		assertEquals(1, DBJNIInterface.getBatteryStatusJNI());
		battery(a, 100, BATTERY_STATUS_DISCHARGING);
		assertEquals(0, DBJNIInterface.getBatteryStatusJNI());
	}

	@Test
	public void locationGoesToLua() throws Exception {
		ZTActivity a = game();
		shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		String[] got = { null };
		// The callback stores what Lua would receive; with no known location, the first request
		// must not call it.
		Cocos2dxLuaJavaBridge.registerLuaGlobal("DBLocationMsgCallback", s -> got[0] = s);
		DBJNIInterface.getLocationMsg();
		assertNull(got[0]);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.25);
		l.setLongitude(121.5);
		shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		DBJNIInterface.getLocationMsg();
		JSONObject j = new JSONObject(got[0]);
		assertEquals(31.25, j.getDouble("latitude"), 0);
		assertEquals(121.5, j.getDouble("longitude"), 0);
	}

	@Test
	public void vibrateReachesTheVibrator() {
		ZTActivity a = game();
		DBJNIInterface.vibrate(300);
		assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
	}

	/** The device's media provider for this app (legacy storage): keeps _data. */
	public static class Media extends ContentProvider {
		/**
		 * Holds the last inserted row; tests that need an empty provider set it to null first.
		 */
		static ContentValues row;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri u, ContentValues v) {
			row = v;
			// Every insert answers with id 1 appended to the given Uri.
			return ContentUris.withAppendedId(u, 1);
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			if (row != null) {
				// Answers only the first projected column, so a caller gets a value only for a
				// one-column query such as _data.
				c.addRow(new Object[] { row.get(p[0]) });
			}
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoPath() {
		ZTActivity a = game();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// asks for the permissions first, then opens once they are granted
		assertTrue(PhotoManager.openPhoto());
		shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
		// The call returns true while it asks for permissions and false once the picker actually
		// opens.
		assertFalse(PhotoManager.openPhoto());
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues v = new ContentValues();
		v.put(MIME_TYPE, "image/png");
		v.put(DATA, "/sdcard/DCIM/a.png");
		Uri u = a.getContentResolver().insert(EXTERNAL_CONTENT_URI, v);
		// The picked Uri points at the inserted row, so the path comes from its _data column.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(u));
		assertEquals("/sdcard/DCIM/a.png", PhotoManager.GetPicFullPath());
		assertTrue(PhotoManager.GetPicResult());
	}

	@Test
	public void pickWithNoCursorOrNoRowGivesNoPath() {
		ZTActivity a = game();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Media.row = null;
		shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
		// One Uri has no provider and the other finds no row because row is null; both must give
		// no result and an empty path.
		for (Uri u : new Uri[] { Uri.parse("content://nowhere/1"), ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, 1) }) {
			PhotoManager.openPhoto();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(u));
			assertFalse(u.toString(), PhotoManager.GetPicResult());
			assertEquals("", PhotoManager.GetPicFullPath());
		}
	}

	@Test
	public void cameraPhotoAndCancel() {
		ZTActivity a = game();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
		PhotoManager.openCamera();
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The camera returns no data intent; the photo path was chosen before the camera started,
		// in the photo folder under the document path, with a .jpg name.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		String p = PhotoManager.GetPicFullPath();
		assertTrue(p, p.startsWith(DBJNIInterface.getGameDocPathJNI() + "photo" + File.separator) && p.endsWith(".jpg"));
		// the camera was told to write there
		assertEquals(new File(p).getAbsolutePath(), Media.row.get(DATA));
		assertTrue(PhotoManager.GetPicResult());
		PhotoManager.openPhoto();
		// A cancelled pick clears the result flag that the camera photo set.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(PhotoManager.GetPicResult());
	}

	static Button floatingButton(Activity a) {
		Button b = null;
		// Searches every view added to the activity's window manager and keeps the first match for
		// the button's id; null when none is attached.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			b = b != null ? b : v.findViewById(19900904);
		}
		return b;
	}

	@Test
	public void floatingButtonShowsMemoryThenTrafficAndGoesWithTheScreen() throws Exception {
		// The flag is only on while the screen is set up, which is when it is read, and is
		// switched off again at once.
		AppManager.getAppManager().setIsShowMemoryInfo(true);
		ActivityController<ZTActivity> screen = Robolectric.buildActivity(ZTActivity.class).setup();
		ZTActivity a = screen.get();
		AppManager.getAppManager().setIsShowMemoryInfo(false);
		Field timer = GameAcitivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			Button b = floatingButton(a);
			// The button first shows memory as digits followed by M, and after a click it switches
			// to upload and download traffic text.
			waitFor(b, "\\d+M");
			b.performClick();
			waitFor(b, "U=.*;D=.*");
			// Destroying the screen must remove the button and cancel the timer; scheduling on a
			// cancelled Timer throws IllegalStateException.
			screen.destroy();
			assertNull(floatingButton(a));
			assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(a)).schedule(new TimerTask() {
				public void run() {
				}
			}, 1));
		} finally {
			((Timer) timer.get(a)).cancel();
		}
	}
}
