/*
 * Keeps one dialog per key in a map: showing a new dialog dismisses the earlier holder of its key,
 * and dismissing a dialog drops its entry.
 */
package net.ot24.et.ui.dialog;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import net.ot24.et.etinterface.EtQDialog;

/**
 * Et.QDialog 的默认实现：同一 key 的弹窗只显示最新的一个
 */
public class EtQDialogImpl extends EtQDialog {
	private static EtQDialogImpl instance;
	private final Map<String, EtDialog> shown = new HashMap<String, EtDialog>();

	public static synchronized EtQDialogImpl getInstance() {
		if (instance == null) {
			instance = new EtQDialogImpl();
		}
		return instance;
	}

	/**
	 * 同一 key 的弹窗还开着时先关掉它，再显示新的。dialogType 只有测试类型（0），不分先后。
	 *
	 * @param isOutSide 点弹窗外面是否关掉它
	 */
	@Override
	public void show(int dialogType, final EtDialog alertDialog, boolean isOutSide) {
		final String key = alertDialog.getKey();
		EtDialog old = shown.put(key, alertDialog);
		if (old != null && old != alertDialog) {
			old.dismiss();
		}
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The check stops a replaced dialog's dismiss, fired by the put above, from
				// removing the newer dialog that now owns the key.
				if (shown.get(key) == alertDialog) {
					shown.remove(key);
				}
			}
		});
		alertDialog.setCanceledOnTouchOutside(isOutSide);
		alertDialog.show();
	}
}
