package cc.freecall.ipcall.util;

/**
 * Contract related utilities.
 * <p>
 * Design-by-contract is a programming methodology for designing software with
 * formal, precise and verifiable interface specifications
 * It includes pre-condtion(require),invariant and postcondtion(ensure)
 */
public final class Contract {

	/**
	 * Check precondition.When false,throw IllegalArgunmentException.
	 * 
	 * @param message
	 *            the message in exception if precondition is false.
	 * @throws IllegalArgumentException
	 */
	public static void require(boolean precondition, String message) {
		if (!precondition) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Check state or which you should always ensure is true,when false,throw
	 * IllegalStateException
	 * 
	 * @throws IllegalStateException
	 */
	public static void invariant(boolean state, String message) {
		if (!state) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Check postcondition.
	 * 
	 * @throws RuntimeException
	 *             the exception with message if postcondition is false.
	 */
	public static void ensure(boolean postcondition, String message) {
		if (!postcondition) {
			throw new RuntimeException(message);
		}
	}
}
