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
}
