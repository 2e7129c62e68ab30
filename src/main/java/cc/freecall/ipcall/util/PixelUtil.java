package cc.freecall.ipcall.util;

import android.content.Context;

/**
 * Unit conversions for the screen.
 */
public final class PixelUtil {
	private PixelUtil() {
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
