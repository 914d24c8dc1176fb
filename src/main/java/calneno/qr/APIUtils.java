/*
 * Runs HTTP requests on a worker thread and reports the outcome to an APICallBack on the UI
 * thread. LoadJSON and uploadImage differ only in how their Request builds the connection: a
 * URL-encoded form, or a multipart body. The body is written inside open, before the connection is
 * returned. run posts uiStart, calls open on a new thread, reads the status and body, then posts
 * either success or fail, followed by uiEnd. A status of 400 or more, or an IOException, ends in
 * fail.
 */
package calneno.qr;

import android.app.Activity;

import com.example.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the shop's server off the UI thread. uiStart runs first and uiEnd last on the UI thread;
 * success (reply text and HTTP status) or fail (a message) runs on the UI thread just before
 * uiEnd, so uiEnd always comes after the caller's current UI work.
 */
public class APIUtils {
	/**
	 * Each part opens with "--" plus this value, and the body closes with "--" plus it plus "--".
	 * The same value goes into the Content-Type header so the server can split the parts.
	 */
	private static final String BOUNDARY = "----CalnenoFormBoundary";

	/**
	 * GET when params is null, else a form POST of params.
	 */
	public static void LoadJSON(final Activity activity, final HashMap<String, String> params, final String url,
			final APICallBack callBack) {
		run(activity, callBack, new Request() {
			@Override
			public HttpURLConnection open() throws IOException {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// With params null the connection stays a plain GET; the request goes out when run
				// asks for the response code.
				if (params != null) {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Pairs are joined with '&' in HashMap order, which is not fixed: {a=1,
						// b=x y} gives "a=1&b=x+y" or "b=x+y&a=1". String.valueOf sends a null
						// value as the text "null".
						if (form.length() > 0) form.append('&');
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					}
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					write(connection, form.toString().getBytes("UTF-8"));
				}
				return connection;
			}
		});
	}

	/**
	 * Multipart POST of params with the file at filePath as part "image".
	 */
	public static void uploadImage(final Activity activity, final HashMap<String, String> params, final String url,
			final String filePath, final APICallBack callBack) {
		run(activity, callBack, new Request() {
			@Override
			public HttpURLConnection open() throws IOException {
				// The whole body, image bytes included, is assembled in memory before the
				// connection is opened.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
				File file = new File(filePath);
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				// readAll closes the file stream once it has been read.
				body.write(readAll(new FileInputStream(file)));
				body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				write(connection, body.toByteArray());
				return connection;
			}
		});
	}

	private interface Request {
		HttpURLConnection open() throws IOException;
	}

	private static void run(final Activity activity, final APICallBack callBack, final Request request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.uiStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				String error = null;
				// status stays 0 when open or getResponseCode throws, but error is then set, so
				// success never receives 0.
				int status = 0;
				try {
					HttpURLConnection connection = request.open();
					status = connection.getResponseCode();
					// Codes of 400 and up carry their body on getErrorStream, which may be null;
					// that case reads as "". fail receives only "HTTP " plus the code, not this
					// body.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					response = in == null ? "" : new String(readAll(in), "UTF-8");
					if (status >= 400) error = "HTTP " + status;
					connection.disconnect();
				} catch (IOException e) {
					DLog.e("APIUtils", "request failed: " + e);
					// String.valueOf turns a null exception message into "null", so fail never
					// gets null.
					error = String.valueOf(e.getMessage());
				}
				// Final copies let the UI-thread Runnable read the results of the worker thread.
				final String finalResponse = response;
				final String finalError = error;
				final int finalStatus = status;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalError == null) {
							callBack.success(finalResponse, finalStatus);
						} else {
							callBack.fail(finalError);
						}
						callBack.uiEnd();
					}
				});
			}
		}).start();
	}

	private static void write(HttpURLConnection connection, byte[] body) throws IOException {
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
	}

	/**
	 * The stream is closed in finally, so it is closed even when a read throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
