/*
 * Lets the user view and change the number that answers calls. On open, the current number is read
 * from AppPreference. On confirm, the typed number is checked against three phone formats and
 * saved as the own number, and the label is refreshed from the stored value.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.util.ToastUtils;
import cc.freecall.ipcall.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 设置 接听号码
 */
public class AnswerNumberActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.answer_number_activity);
		getUserInfo();
		initButton();
	}

	/**
	 * Shows the first non-empty value of the stored own number and the account. When the account
	 * is used, it is also saved as the own number, so later reads find it there. If both are
	 * empty, a placeholder string is shown.
	 */
	private void getUserInfo() {
		TextView callernumber = (TextView) findViewById(R.id.answer_number_now_text);
		String caller = AppPreference.getMyNum();
		String account = AppPreference.getAccount();
		if (Strings.notEmpty(caller)) {
			callernumber.setText(caller);
		} else if (Strings.notEmpty(account)) {
			callernumber.setText(account);
			AppPreference.putMyNum(account);
		} else {
			callernumber.setText(getString(R.string.setting_local_phone_number_empty));
		}
	}

	private void initButton() {
		Button submit = (Button) findViewById(R.id.answer_num_btn_ok_modify);
		confirmModifyHandle(submit);

		Button back = (Button) findViewById(R.id.answer_number_back);
		backHandle(back);
	}

	private void backHandle(Button back) {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void confirmModifyHandle(Button submit) {
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editor = (EditText) findViewById(R.id.answer_number_new_input);
				editor.setInputType(InputType.TYPE_CLASS_PHONE);
				String number = editor.getText().toString();
				if (number == null) {
					number = "";
				}
				boolean check = check(number);
				if (!check) {
					ToastUtils.showShort(AnswerNumberActivity.this, R.string.number_format_err);
				} else {
					ToastUtils.showShort(AnswerNumberActivity.this, getResources().getString(
							R.string.answer_number_set));
					AppPreference.putMyNum(number);
					// Rereads the preference so the label shows exactly what was stored, then
					// clears the input for the next entry.
					getUserInfo();
					editor.setText(null);
				}
			}
		});
	}

	/**
	 * Accepts a 0 followed by 9 to 11 digits, a 1 followed by exactly 10 digits, or 00 followed by
	 * 9 to 14 digits. For example, 13800138000 passes the second rule, while the ten-character
	 * 1380013800 fails all three.
	 */
	private boolean check(String phone) {
		Pattern pattern = Pattern.compile("^(0)\\d{9,11}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches() || Pattern.compile("^(1)\\d{10}$").matcher(phone).matches()
				|| Pattern.compile("^(00)\\d{9,14}$").matcher(phone).matches();
	}
}
