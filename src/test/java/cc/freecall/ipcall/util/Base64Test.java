/*
 * Tests the project's Base64 class: simple encode and decode calls on strings set in setUp, and a
 * round trip where standard Base64 output, remapped character by character to another alphabet,
 * must decode back to the original bytes.
 */
package cc.freecall.ipcall.util;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

public class Base64Test extends TestCase {
	private String encodeStr,decodeStr = null;

	@Override
	protected void setUp() throws Exception {
		encodeStr = ""; 
		decodeStr = "";
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testEncode() {
		Base64.encode(encodeStr);
	}

	public void testDecode() {
		try {
			Base64.decode(decodeStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** The push icon's alphabet (broadcast.PushBroadcastListener.ICON_BASE64_TABLE). */
	static final String ICON_TABLE = "56jKLMNOPDEFstABCu01789!.dVWXYZhivwefgQRSTUabcxyzGHIJklmnopqr234";
	static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public void testDecodeWithIconAlphabet() {
		// All 256 byte values are used, so the round trip covers every byte.
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// 256 bytes form 86 groups, or 344 characters. The output ends in "==" because 256 =
		// 3*85+1, and the MIME encoder inserts CRLF after every 76 characters.
		String standard = java.util.Base64.getMimeEncoder().encodeToString(data);
		StringBuilder icon = new StringBuilder();
		for (char c : standard.toCharArray()) {
			int i = STANDARD.indexOf(c);
			// Padding and line breaks have index -1 and are copied unchanged, so the decoder must
			// handle them as they are.
			icon.append(i < 0 ? c : ICON_TABLE.charAt(i));
		}
		assertTrue(java.util.Arrays.equals(data, new Base64(ICON_TABLE).decode(icon.toString().toCharArray())));
	}
}
