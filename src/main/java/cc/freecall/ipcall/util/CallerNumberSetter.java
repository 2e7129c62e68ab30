/*
 * Asks the user for their own phone number in a modal dialog and saves it. show() first stores the
 * listener, then builds the dialog and places an input view, prefilled from AppPreference, into
 * the dialog's content area. On yes, the text is checked against the number patterns. A mismatch
 * shows a toast and leaves the dialog open, while a match dismisses it, saves the number and
 * passes it to onOk. Cancel dismisses the dialog and calls onCancel.
 */
package cc.freecall.ipcall.util;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.util.BaseDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallerNumberSetter {

	/** The interface to receive callback */
	public interface Listener {
		/**
		 * Called when user clicks the yes button and the number passes the
		 * format check. 在用户输入了号码并按下OK键后回调
		 */
		public void onOk(String number);

		/**
		 * Called when user click cancel. 用户按下了Cancel键后调回
		 */
		public void onCancel();

		public void onInputError();
	}

	/**
	 * Stands in for a null listener, so the yes and cancel handlers can call listener without a
	 * null check.
	 */
	static class NullListener implements Listener {
		@Override
		public void onCancel() {
		}

		@Override
		public void onInputError() {
		}

		@Override
		public void onOk(String number) {
		}
	}

	/**
	 * The dialog handlers read this field when clicked, not when built, so a later show() call
	 * also redirects callbacks from a dialog that is still open.
	 */
	private Listener listener;

	public void show(Context context, Listener listener) {
		this.setListener(listener);
		showInputDialog(context);
	}

	private void setListener(Listener listener) {
		if (listener != null) {
			this.listener = listener;
		} else {
			this.listener = new NullListener();
		}
	}

	/**
	 * Accepts num if matches() finds a whole-string match for the first pattern; otherwise it
	 * tries the other two patterns. A match on only part of the string is not enough.
	 */
	private boolean check(String num) {
		// XXX check pattern
		final Matcher matcher;
		matcher = Pattern.compile("").matcher(num);
		boolean result = matcher.matches();
		if (!result) {
			result = (Pattern.compile("").matcher(num)
					.matches())
					|| (Pattern.compile("").matcher(num)
							.matches());
		}
		return result;
	}

	private void showInputDialog(final Context context) {
		View view = initInputView(context);
		final EditText editor = (EditText) view
				.findViewById(R.id.callersetter_dialog_edit);
		BaseDialog.Builder builder = new BaseDialog.Builder(context)
				.setTitle(context.getString(R.string.input_num));
		final BaseDialog dialog = builder.getDialog();
		dialog.dismissDialog(false);
		builder.setYesListener(new BaseDialog.YesListener() {
			@Override
			public void doYes() {
				String num = editor.getText().toString();
				if (num == null) {
					num = "";
				}
				boolean formatOk = check(num);
				// The dialog stays open on a bad format, so the user can correct the entry and
				// press yes again.
				if (!formatOk) {
					Toast.makeText(context,
							context.getString(R.string.number_format_err),
							Toast.LENGTH_LONG).show();
				} else {
					dialog.dismissDialog(true);
					// The number is stored before onOk runs, so the listener can read it back from
					// AppPreference.
					AppPreference.putMyNum(num);
					listener.onOk(num);
				}
			}
		}).setCancelListener(new BaseDialog.CancelListener() {
			@Override
			public void doCancel() {
				dialog.dismissDialog(true);
				listener.onCancel();
			}
		});
		// The builder's default content is cleared and replaced by the inflated input view, laid
		// out side by side.
		LinearLayout dialogLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_content);
		dialogLayout.removeAllViews();
		dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(view);
		// The back key cannot close the dialog, which leaves dismissal to the yes and cancel
		// handlers.
		dialog.setCancelable(false);
		dialog.show();
	}

	private View initInputView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.callersetter_dialog_item,null);
		EditText edit = (EditText) view.findViewById(R.id.callersetter_dialog_edit);
		TextView text = (TextView) view.findViewById(R.id.callersetter_dialog_text);
		String pNum = AppPreference.getMyNum();
		if (Strings.isEmpty(pNum)) {
			pNum = AppPreference.getMyNum();
		}
		// The editor is prefilled only when a stored number is non-empty.
		if ((pNum.length()>0) && (!pNum.equals(""))) {
			edit.setText(pNum);
		}
		// Phone input type brings up a dialer-style keyboard.
		edit.setInputType(InputType.TYPE_CLASS_PHONE);
		text.setText(context.getString(R.string.your_answer_num));
		return view;
	}
}
