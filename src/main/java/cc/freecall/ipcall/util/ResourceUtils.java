/*
 * Reads a raw resource into a single UTF-8 string, using the context given at construction.
 */
package cc.freecall.ipcall.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's resources.
 */
public class ResourceUtils {

	private final Context mContext;

	public ResourceUtils(Context context) {
		mContext = context;
	}

	/** The whole text of a raw resource (res/raw), read as UTF-8. */
	public String getStringFromRawResource(int rawId) {
		InputStream in = mContext.getResources().openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Read errors are rethrown as unchecked exceptions, so callers need no try block.
			throw Exceptions.toRuntime(e);
		} finally {
			// The stream is closed on every path, and a failing close is dropped so it cannot
			// replace the text or the first error.
			try {
				in.close();
			} catch (IOException e) {
				Exceptions.ignore(e);
			}
		}
	}
}
