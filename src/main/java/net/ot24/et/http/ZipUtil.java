/*
 * Compresses a string's UTF-8 bytes into an in-memory gzip byte array.
 */
package net.ot24.et.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * 文本（UTF-8）以 gzip 压缩
	 */
	public static byte[] gZip(String str) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(str.getBytes("UTF-8"));
		} finally {
			// Closing the gzip stream writes its trailer, so the array is read only after close.
			gzip.close();
		}
		return bos.toByteArray();
	}
}
