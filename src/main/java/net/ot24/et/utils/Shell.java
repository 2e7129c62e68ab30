/*
 * Runs a command in a working directory, waits for it, and returns its standard and error output
 * as strings.
 */
package net.ot24.et.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class Shell {

	private Shell() {
	}

	/**
	 * 在 dir 下执行命令，等它结束
	 *
	 * @return {标准输出, 错误输出}
	 */
	public static String[] ec(String command, File dir) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime().exec(command, null, dir);
		try {
			String out = read(p.getInputStream());
			String err = read(p.getErrorStream());
			p.waitFor();
			return new String[] { out, err };
		} finally {
			// destroy runs even when reading or waiting throws, for example on an interrupt.
			p.destroy();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		// Decodes the bytes with the platform's default charset.
		return bos.toString();
	}
}
