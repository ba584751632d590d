/*
 * Thin wrapper around one shared loopj AsyncHttpClient that adapts its response handlers to
 * AsyncHttp.Callback. post sends form fields and file parts, get sends a bare request with
 * optional headers, and download writes the body into a given file. Each method reports back
 * through callback.onResult with the url, a success flag, a status and a body string.
 */
package com.yy.vip.app.photo.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

public class AsyncRestfulHttpClient {

	private static final String TAG = "AsyncRestHttp";

	public static AsyncHttpClient getInstance() {
		return client;
	}

	/**
	 * Created and configured once when the class loads. getInstance hands out this same object, so
	 * settings a caller changes affect every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Connect and overall timeouts are both 30 000 ms, and setMaxRetriesAndTimeout allows up
		// to two retries.
		client.setConnectTimeout(30000);
		client.setMaxRetriesAndTimeout(2, 5);
		client.setTimeout(30000);
	}

	public static void post(final String url, List<FormEntry> baseParams, final AsyncHttp.Callback callback, Header... headers) {
		RequestParams params = new RequestParams();
		// File entries become multipart parts read from the path in entry.value; a missing file is
		// logged and left out, and the request is still sent. All other types go as plain string
		// fields.
		for (FormEntry entry : baseParams) {
			switch (entry.type) {
				case File:
						try {
							params.put(entry.name, new File(entry.value));
						} catch (FileNotFoundException e) {
							Logger.error(TAG, "file not found %s", entry.value, e);
						}
					break;
				default:
					params.put(entry.name, entry.value);
					break;
			}
		}
		client.post(null, url, headers, params, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.error(TAG, "http request error %s,thread %s", url, Thread.currentThread().getName(), throwable);
				// The real status is replaced by -3 and the body by "", so callers see every
				// failure the same way.
				callback.onResult(url, false, -3, "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callback.onResult(url, true, statusCode, responseString);
			}
		});
	}

	public static void download(final String url, File file, final AsyncHttp.Callback callback) {
		client.get(url, null, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Unlike post and get, download passes the real status through. The body is always
				// "" because the content went to the file.
				callback.onResult(url, false, statusCode, "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				callback.onResult(url, true, statusCode, "");
			}
		});
	}

	public static void get(final String url,final AsyncHttp.Callback callback,Header... headers) {
		RequestParams params = new RequestParams();
		client.get(null, url, headers, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.error(TAG, "http request error %s,thread %s", url, Thread.currentThread().getName(), throwable);
				callback.onResult(url, false, -3, "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callback.onResult(url, true, statusCode, responseString);
			}
		});
		
		
	}
	
}
