/*
 * Sends form fields and files in one multipart/form-data POST written straight to the connection's
 * stream: first each plain field, then each file part with its bytes, then the closing boundary.
 * Any status other than 200 becomes a CodeException, and the connection is disconnected in every
 * case.
 */
package net.ot24.et.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 的 POST 上传
 */
public final class HttpFileUploadUtil {
	/**
	 * The same value goes into the Content-Type header and every part separator, so the two must
	 * stay identical.
	 */
	static final String BOUNDARY = "----EtFileUpload7d4a6d158c9";

	private HttpFileUploadUtil() {
	}

	/**
	 * 要上传的一个文件
	 */
	public static class UpLoadFile {
		final String name;
		final String filename;
		final byte[] data;

		/**
		 * @param name 表单字段名
		 * @param filename 文件名
		 */
		public UpLoadFile(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	/**
	 * 服务器的应答码不是 200
	 */
	public static class CodeException extends Exception {
		private final int code;

		public CodeException(int code) {
			super("HTTP " + code);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * @param params 其余的表单字段，可为 null
	 */
	public static void upload(URL url, List<UpLoadFile> files, Map<String, String> params) throws IOException, CodeException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each part starts with --boundary, puts a blank line after its headers and
					// ends in CRLF; names and values are written as UTF-8 with no escaping.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			for (UpLoadFile f : files) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.name + "\"; filename=\""
						+ f.filename + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(f.data);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing -- marks the last boundary; closing the stream before getResponseCode
			// ends the request body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new CodeException(code);
			}
		} finally {
			conn.disconnect();
		}
	}
}
