/*
 * Builder for the framework dialog: setters store title, message, alignment and button texts, and
 * create inflates et_dialog, fills it and wires the buttons. It returns an unshown EtDialog keyed
 * by the title as it was at create time. Confirm dialogs show both buttons and info dialogs hide
 * cancel. With isSystemAlert the window type changes so a non-Activity context can host it.
 */
package net.ot24.et.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.ot24.et.R;
import net.ot24.et.etinterface.EtQDialog;

/**
 * 框架弹窗的构造器（布局 et_dialog）：先设标题、内容和按钮文字，再 create 出弹窗。
 * 弹窗以标题为 key，同一标题的新弹窗经 Et.QDialog 显示时替换旧的。
 */
public class MyDialog {
	private final Context context;
	private final boolean isSystemAlert;
	private String title;
	private String message;
	/**
	 * Alignment defaults to centred; setMessage(String) keeps whatever alignment an earlier
	 * setMessage(String, int) set.
	 */
	private int messageGravity = Gravity.CENTER;
	private String okText;
	private String cancelText;

	public MyDialog(Context context) {
		this(context, false);
	}

	/**
	 * @param isSystemAlert true 时弹窗是系统提示窗口，context 可以不是 Activity（如应用的 context）
	 */
	public MyDialog(Context context, boolean isSystemAlert) {
		this.context = context;
		this.isSystemAlert = isSystemAlert;
	}

	public MyDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public MyDialog setTitle(int titleId) {
		// Resolves the string resource at once with the given context.
		return setTitle(context.getString(titleId));
	}

	public MyDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * @param gravity 内容的对齐，如 0（靠左上）；默认居中
	 */
	public MyDialog setMessage(String message, int gravity) {
		this.messageGravity = gravity;
		return setMessage(message);
	}

	public MyDialog setOkButtomText(String okText) {
		this.okText = okText;
		return this;
	}

	public MyDialog setCancelButtomText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public interface ConfirmListener {
		void ok();
	}

	public interface CancelListener {
		void cancel();
	}

	/**
	 * 确定、取消两个按钮；按下任一按钮先关掉弹窗再回调
	 */
	public EtQDialog.EtDialog createConfirmDialog(ConfirmListener confirmListener) {
		return createConfirmDialog(confirmListener, null);
	}

	public EtQDialog.EtDialog createConfirmDialog(ConfirmListener confirmListener, CancelListener cancelListener) {
		return create(null, confirmListener, cancelListener, true);
	}

	/**
	 * 只有确定按钮，按下关掉弹窗
	 */
	public EtQDialog.EtDialog createInfoDialog() {
		return create(null, null, null, false);
	}

	/**
	 * 以 view 代替内容文字
	 */
	public EtQDialog.EtDialog createInfoDialog(View view) {
		return create(view, null, null, false);
	}

	private EtQDialog.EtDialog create(View custom, final ConfirmListener confirmListener,
			final CancelListener cancelListener, boolean withCancel) {
		// The key is read from title now, so later setTitle calls do not change this dialog's key;
		// with no title set the key is null.
		final String key = title;
		final EtQDialog.EtDialog dialog = new EtQDialog.EtDialog(context, R.style.EtDialog) {
			@Override
			public String getKey() {
				return key;
			}
		};
		View layout = LayoutInflater.from(context).inflate(R.layout.et_dialog, null);
		((TextView) layout.findViewById(R.id.alertTitle)).setText(title);
		TextView messageView = (TextView) layout.findViewById(R.id.message);
		// A custom view hides the message text and goes into the custom container, so any message
		// that was set is not shown.
		if (custom != null) {
			messageView.setVisibility(View.GONE);
			((ViewGroup) layout.findViewById(R.id.custom)).addView(custom);
		} else {
			messageView.setText(message);
			messageView.setGravity(messageGravity);
		}
		Button ok = (Button) layout.findViewById(R.id.button1);
		// A null text falls back to the localized default label.
		ok.setText(okText != null ? okText : context.getString(R.string.et_dlg_ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the listener runs with the dialog closed
				// and may open another dialog with the same title.
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.ok();
				}
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.button2);
		if (withCancel) {
			cancel.setText(cancelText != null ? cancelText : context.getString(R.string.et_dlg_cancel));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (cancelListener != null) {
						cancelListener.cancel();
					}
				}
			});
		} else {
			// Info dialogs hide the second button, leaving only OK, which just dismisses when no
			// listener is given.
			cancel.setVisibility(View.GONE);
		}
		dialog.setContentView(layout);
		if (isSystemAlert) {
			// The window type is set after setContentView and before anyone calls show.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return dialog;
	}
}
