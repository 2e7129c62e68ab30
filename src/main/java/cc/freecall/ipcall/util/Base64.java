package cc.freecall.ipcall.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 over a 64-character alphabet given to the constructor ('=' pads).
 */
public class Base64 {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private final char[] table;
	private final int[] index = new int[128];

	public Base64(String alphabet) {
		Contract.require(alphabet != null && alphabet.length() == 64, "alphabet must hold 64 characters");
		table = alphabet.toCharArray();
		java.util.Arrays.fill(index, -1);
		for (int i = 0; i < 64; i++) {
			index[table[i]] = i;
		}
	}

	/** Decodes; characters outside the alphabet (line breaks, padding) are skipped. */
	public byte[] decode(char[] data) {
		byte[] out = new byte[data.length * 3 / 4];
		int n = 0, bits = 0, count = 0;
		for (char c : data) {
			int v = c < 128 ? index[c] : -1;
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[n++] = (byte) (bits >> count);
			}
		}
		return java.util.Arrays.copyOf(out, n);
	}

	String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xff;
			sb.append(table[(b >> 18) & 63]).append(table[(b >> 12) & 63]);
			sb.append(i + 1 < data.length ? table[(b >> 6) & 63] : '=');
			sb.append(i + 2 < data.length ? table[b & 63] : '=');
		}
		return sb.toString();
	}

	/** Encodes the UTF-8 bytes of s with the standard alphabet. */
	public static String encode(String s) {
		try {
			return new Base64(STANDARD).encode(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw Exceptions.toRuntime(e);
		}
	}

	/**
	 * The hidden constants that BuildConfig passes here are not decoded: this build carries no
	 * decoder for them, so the caller's catch leaves the value unset.
	 */
	public static byte[] decode(String s) throws UnsupportedEncodingException {
		throw new UnsupportedEncodingException("no decoder for hidden constants");
	}
}
