/*
 * Each post starts its own thread named license-http and runs execute there, so the listener's
 * methods run on that thread. execute sends the body as a JSON POST and passes the status, headers
 * and stream to onResponse, or -1 to onError on an I/O failure.
 */
package com.tencent.tbs.license.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Sends a request to the licence server on a background thread and hands the answer to a ResponseListener. */
public final class LicenseHttpClient {
	public interface ResponseListener {
		/** The request could not be made or read (errorCode -1). */
		void onError(int errorCode, String description);

		void onResponse(int statusCode, Map<String, List<String>> headers, InputStream in);
	}

	/**
	 * Used for both connecting and reading; a stall ends in an IOException sent to onError.
	 */
	private static final int TIMEOUT_MS = 15000;

	private LicenseHttpClient() {
	}

	public static void post(final String url, final byte[] body, final ResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(url, body, listener);
			}
		}, "license-http").start();
	}

	static void execute(String url, byte[] body, ResponseListener listener) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int status = connection.getResponseCode();
			// A status of 400 or more carries its body on the error stream.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			listener.onResponse(status, connection.getHeaderFields(), in);
		} catch (IOException e) {
			listener.onError(-1, e.toString());
		} finally {
			// Runs after onResponse returns, so the listener must read the stream before it
			// returns.
			if (connection != null)
				connection.disconnect();
		}
	}
}
