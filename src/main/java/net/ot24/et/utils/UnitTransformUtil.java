/*
 * Dip-to-pixel conversion.
 */
package net.ot24.et.utils;

import android.content.Context;

public final class UnitTransformUtil {

	private UnitTransformUtil() {
	}

	/**
	 * dip 转为像素（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values: 3 dip at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
