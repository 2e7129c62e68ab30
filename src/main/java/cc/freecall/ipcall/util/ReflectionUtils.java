package cc.freecall.ipcall.util;

/**
 * Reflection helpers.
 */
public final class ReflectionUtils {
	private ReflectionUtils() {
	}

	/** True when clazz has a public field of that name (e.g. Build.VERSION.SDK_INT on newer platforms). */
	public static boolean isFieldExist(Class<?> clazz, String fieldName) {
		try {
			clazz.getField(fieldName);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
}
