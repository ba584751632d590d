/*
 * Runs each request on a shared thread pool and hands the outcome back to the main thread. request
 * writes the form through send only when entries is non-null, so a post with a null list behaves
 * as a get. The body is read only for 2xx replies, and any exception becomes status -3.
 */
package com.yy.androidlib.util.http;

import android.os.Handler;
import android.os.Looper;

import com.yy.androidlib.util.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http requests done on a background thread; the callback runs on the main thread with
 * (url, true, status, body) for a 2xx reply, else (url, false, status or -3, "").
 * A post with a File entry is sent as multipart/form-data, otherwise url-encoded UTF-8; null values are skipped.
 */
public class AsyncHttp {

	public interface Callback {
		void onResult(String url, boolean success, int statusCode, String result);
	}

	private static final String TAG = "AsyncHttp";
	/**
	 * A cached pool makes a new thread when all threads are busy, so simultaneous requests aren't
	 * queued behind each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void get(String url, Callback callback) {
		request(url, null, callback);
	}

	public static void post(String url, List<FormEntry> entries, Callback callback) {
		request(url, entries, callback);
	}

	private static void request(final String url, final List<FormEntry> entries, final Callback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = -3;
				String body = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (entries != null) {
						conn.setDoOutput(true);
						send(conn, entries);
					}
					// A non-2xx reply doesn't throw, so its real status reaches the callback; only
					// failures to connect, send or read give -3.
					status = conn.getResponseCode();
					if (status / 100 == 2) {
						body = read(conn.getInputStream());
					}
				} catch (Exception e) {
					Logger.error(TAG, "http request error %s", url, e);
					status = -3;
				}
				final int code = status;
				final String result = code / 100 == 2 ? body : "";
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(url, code / 100 == 2, code, result);
					}
				});
			}
		});
	}

	private static void send(HttpURLConnection conn, List<FormEntry> entries) throws Exception {
		// A single File entry switches the whole form to multipart.
		boolean multipart = false;
		for (FormEntry entry : entries) {
			multipart |= entry.type == FormEntry.Type.File;
		}
		// The whole body is built in memory first, so its exact length is known for fixed-length
		// streaming; this means a large file is held whole in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (FormEntry entry : entries) {
				if (entry.value == null) {
					continue;
				}
				// Pairs are joined with "&" from the second written pair on, and out.size() tells
				// whether a pair has already been written. For example, a=1 and b="x y" give
				// "a=1&b=x+y".
				out.write(((out.size() > 0 ? "&" : "") + URLEncoder.encode(entry.name, "UTF-8") + "="
						+ URLEncoder.encode(entry.value, "UTF-8")).getBytes("UTF-8"));
			}
		} else {
			String boundary = "----AsyncHttp" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (FormEntry entry : entries) {
				if (entry.value == null) {
					continue;
				}
				// Text values are also wrapped in a File here, but only File entries use it. A
				// File entry whose path isn't a regular file is logged and left out.
				File file = new File(entry.value);
				if (entry.type == FormEntry.Type.File && !file.isFile()) {
					Logger.error(TAG, "file not found %s", entry.value);
					continue;
				}
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.name + "\"";
				if (entry.type == FormEntry.Type.File) {
					head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
				} else {
					head += "\r\nContent-Type: text/plain; charset=UTF-8";
				}
				out.write((head + "\r\n\r\n").getBytes("UTF-8"));
				if (entry.type == FormEntry.Type.File) {
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				} else {
					out.write(entry.value.getBytes("UTF-8"));
				}
				// Each part ends with CRLF, and the closing boundary adds a trailing "--", as
				// multipart/form-data requires.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		// Must be called before getOutputStream; the connection then streams exactly this many
		// bytes without buffering them again.
		conn.setFixedLengthStreamingMode(out.size());
		OutputStream os = conn.getOutputStream();
		try {
			out.writeTo(os);
		} finally {
			os.close();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The body is decoded as UTF-8, whatever charset the server names.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
