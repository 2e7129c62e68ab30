package cc.freecall.ipcall.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cc.freecall.ipcall.application.BuildConfig;
import cc.freecall.ipcall.application.Settings;

/**
 * Talks to the call-back server: one JSON request, one JSON answer, over HTTP POST.
 */
public final class HttpManager {

	/** Settings key of the server's host[:port]; unset means BuildConfig.getPostUrl(). */
	static final String KEY_HOST = "http_post_host";

	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	private HttpManager() {
	}

	/** The server's host[:port]. */
	public static String getHost() {
		return Settings.getString(KEY_HOST, BuildConfig.getPostUrl());
	}

	/** Points the app at another server (host[:port]), kept in the settings. */
	public static void setHost(String host) {
		Settings.putString(KEY_HOST, host);
	}

	/**
	 * POSTs the JSON text (UTF-8) to http://host/dosql and returns the answer's body.
	 * 
	 * @throws NetworkFailException
	 *             when the server can't be reached or answers with an HTTP error
	 */
	public static String postAndGetResponse(String json) throws NetworkFailException {
		String url = "http://" + getHost() + "/" + BuildConfig.getPostDosql();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] body = json.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					answer.write(buf, 0, n);
				}
				return answer.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new NetworkFailException("post to " + url + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
