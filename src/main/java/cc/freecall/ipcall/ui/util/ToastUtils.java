/*
 * Shows a short-duration toast from either a string resource id or ready-made text, creating and
 * showing it in the same call.
 */
package cc.freecall.ipcall.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
