package cc.freecall.ipcall.util;

/**
 * Text and stream helpers.
 */
public final class IOUtils {
	private IOUtils() {
	}

	/** Turns Windows ("\r\n") and old Mac ("\r") line breaks into "\n". */
	public static String toUnixString(String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
