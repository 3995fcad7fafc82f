/*
 * Checks the SDK's HTTP uploads against a local HttpServer. The server answers every path with an
 * empty 200 and queues each request's method and path, content type and body; received() takes
 * them with a 5-second wait. One test sends a login log and checks its form fields. The crash
 * tests fill a log directory, trigger the crash report and run the started ErrorActivity until it
 * finishes, then check the multipart upload or, with the server stopped, that the zip stays.
 */
package f.x.sdk.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nortara.xlcs4.qipa.ZTActivity;
import com.sun.net.httpserver.HttpServer;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pojo.SettingInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

	private final SettingInfo settings = AppManager.getAppManager().getSettingInfo();
	/** Each request: method and path, content type, body. */
	private final BlockingQueue<String[]> got = new LinkedBlockingQueue<>();
	private HttpServer server;
	private String host;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is read before answering, and the entry is queued only after close, so any
			// request the test takes has already been answered.
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, -1);
			ex.close();
			// ISO-8859-1 maps each byte to one char, so binary zip bytes survive and plain names
			// inside them can be searched.
			got.add(new String[] { ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
					ex.getRequestHeaders().getFirst("Content-Type"), new String(body, ISO_8859_1) });
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String[] received() throws Exception {
		// A null from poll means no request arrived within 5 seconds.
		String[] request = got.poll(5, TimeUnit.SECONDS);
		assertNotNull(request);
		return request;
	}

	private static ZTActivity game() {
		return Robolectric.buildActivity(ZTActivity.class).setup().get();
	}

	@Test
	public void loginLogPostsForm() throws Exception {
		game();
		settings.setControlHostUrl(host);
		// In user_id below, the parameter's space, &, = and + are form-encoded as +, %26, %3D and
		// %2B.
		DBJNIInterface.doAction2SDKJNI("{action:'loginLog',parameter:'u 4&2=+'}");
		String[] request = received();
		assertEquals("POST " + settings.getControlLoginLogAPI(), request[0]);
		assertEquals("application/x-www-form-urlencoded", request[1]);
		// Fields are split on & and checked as a set, so their order does not matter.
		List<String> fields = Arrays.asList(request[2].split("&"));
		assertTrue(fields.toString(), fields.containsAll(Arrays.asList("user_id=u+4%262%3D%2B", "game_mark=xlcs4", "os=android")));
	}

	private File zip() {
		return new File(settings.getGameDir() + settings.getLogZipName());
	}

	/** Crash report with the given upload URL: the log directory is emptied and the activity finishes. */
	private void crash(String url) throws Exception {
		File logs = new File(settings.getGameDir() + settings.getLogDirName());
		logs.mkdirs();
		Files.write(new File(logs, "a.log").toPath(), "boom".getBytes());
		Files.write(new File(logs, "b.log").toPath(), "bang".getBytes());
		ZTActivity game = game();
		// These preference values become the account and game_mark fields of the upload.
		game.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("pp", "acc1").putString("game_mark", "xlcs4").commit();
		DBJNIInterface.doNativeCrash4JNI();
		// The crash call starts the error screen. Its intent gets the upload URL added, then the
		// activity is built from it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		intent.putExtra("UPLOAD_LOG_FILE_URL", url);
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		// Up to 500 rounds of 10 ms looper time plus a 10 ms sleep wait for the upload to end and
		// the activity to finish.
		for (int i = 0; i < 500 && !error.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(error.isFinishing());
		// list() must give an empty array: the directory stays but its files are gone. A deleted
		// directory would give null and fail.
		assertArrayEquals(new String[0], logs.list());
	}

	@Test
	public void crashReportUploadsLogZip() throws Exception {
		crash(host + "/upload");
		String[] request = received();
		assertEquals("POST /upload", request[0]);
		assertTrue(request[1].startsWith("multipart/form-data"));
		// Each form field's value follows a blank line after its header and ends with CRLF.
		assertTrue(request[2].contains("name=\"account\"\r\n\r\nacc1\r\n"));
		assertTrue(request[2].contains("name=\"game_mark\"\r\n\r\nxlcs4\r\n"));
		assertTrue(request[2].contains("filename=\"log.zip\""));
		// Zip entry names are stored uncompressed, so both log file names appear in the raw body.
		assertTrue(request[2].contains("a.log") && request[2].contains("b.log"));
		assertFalse(zip().exists());
	}

	@Test
	public void crashReportServerDownKeepsZip() throws Exception {
		// host still names the port but nothing listens there. The upload fails, yet crash() still
		// sees the logs cleared and the activity finished.
		server.stop(0);
		crash(host + "/upload");
		assertTrue(zip().exists());
	}
}
