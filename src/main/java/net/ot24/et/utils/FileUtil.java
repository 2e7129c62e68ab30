/*
 * Text-file writing helper; the writer is closed in finally, even when write throws.
 */
package net.ot24.et.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 写入文本（UTF-8），没有的目录会建立
	 *
	 * @param append true 追加到末尾，false 覆盖
	 */
	public static void writeTxtFile(File file, boolean append, String content) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// The mkdirs result is not checked; a directory that still does not exist shows up as
			// the IOException from opening the stream.
			dir.mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		try {
			w.write(content);
		} finally {
			w.close();
		}
	}
}
