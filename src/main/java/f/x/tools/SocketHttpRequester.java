/*
 * Sends text fields and one file to a URL as a multipart/form-data POST on a background thread,
 * then hands the UTF-8 response body, or an error text, to a callback. postAsy starts the thread
 * and calls onCreate. post then writes each field part, the file part and the closing boundary, in
 * that order, and reads the body only on HTTP 200. copy is the buffer loop shared by the upload
 * and the response.
 */
package f.x.tools;

import f.x.api.NetCallbackListener;
import f.x.pojo.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传
 */
public class SocketHttpRequester {

	/**
	 * Separates the body's parts; each part starts with two dashes plus this value, and the
	 * Content-Type header announces it, so both must use the same constant.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String LINE_END = "\r\n";

	/**
	 * 在新线程中上传文本字段和文件：先 onCreate，成功时 onFinish(响应内容)，失败时 onError
	 */
	public static void postAsy(final String url, final Map<String, String> params, final FormFile file,
			final NetCallbackListener<String> callback) {
		new Thread() {
			@Override
			public void run() {
				callback.onCreate(url);
				try {
					// onFinish and onError both run on this worker thread, not on the main thread.
					callback.onFinish(post(url, params, file));
				} catch (IOException e) {
					e.printStackTrace();
					callback.onError(e.toString());
				}
			}
		}.start();
	}

	private static String post(String url, Map<String, String> params, FormFile file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(3000);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = connection.getOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
					+ entry.getValue() + LINE_END).getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\""
				+ file.getFileName() + "\"" + LINE_END
				+ "Content-Type: " + file.getContentType() + LINE_END + LINE_END).getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.getFile());
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The leading line break ends the file's bytes, and the two trailing dashes after the
		// boundary mark the end of the multipart body.
		out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		out.close();

		int code = connection.getResponseCode();
		// Any status but 200, including other 2xx codes, becomes an IOException carrying the code,
		// for example "HTTP 404".
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream response = connection.getInputStream();
		try {
			copy(response, body);
		} finally {
			response.close();
			connection.disconnect();
		}
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
