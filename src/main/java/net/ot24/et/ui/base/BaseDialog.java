/*
 * Dialog subclass that only passes the context and theme to the platform constructor.
 */
package net.ot24.et.ui.base;

import android.app.Dialog;
import android.content.Context;

/**
 * 框架弹窗的基类，主题由子类给出（如 R.style.EtDialog）
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
