package cc.freecall.ipcall.util;

/**
 * The server could not be reached or did not answer.
 */
public class NetworkFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkFailException(String message, Throwable cause) {
		super(message, cause);
	}
}
