/*
 * Shows the number, id and password passed in the launching intent's extras. It lets the user type
 * a number or pick one from ContactsListActivity, then starts CallScreenActivity. Dialing goes
 * from call to activeAccount, then either to Account.queryActiveAccount or to the length check and
 * startCallTask. Cancel, an empty OK and the back key all broadcast a close message, reopen
 * MainActivity and finish.
 */
package cc.freecall.ipcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.contact.Account;
import cc.freecall.ipcall.contact.NameLookup;

public class CustomActivity extends StatisticsActivity {

	private EditText inputNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);

		// The launching intent must carry an extras bundle, since getExtras returns null when
		// there are none.
		Bundle b = getIntent().getExtras();
		String number = b.getString("number");
		String id = b.getString("id");

		String password = b.getString("password");

		TextView accountView = (TextView) findViewById(R.id.phone_number_value);
		accountView.setText(number);

		TextView idView = (TextView) findViewById(R.id.id_value);
		idView.setText(id);

		TextView pwdView = (TextView) findViewById(R.id.pwd_value);
		pwdView.setText(password);

		inputNumber = (EditText) findViewById(R.id.number);

		Button okButton = (Button) findViewById(R.id.button_ok);

		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String callNumber = inputNumber.getText().toString();

				// Any non-empty text goes to call, and empty text behaves exactly like Cancel.
				if (callNumber.length() > 0 && callNumber != null) {
					call(callNumber);
				} else {
					close();
					Intent intent = new Intent(CustomActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}

			}

		});

		final Button cancel = (Button) findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				close();
				Intent intent = new Intent(CustomActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			}

		});

		final Button intoContactLayer = (Button) findViewById(R.id.into_contact);

		intoContactLayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CustomActivity.this,
						ContactsListActivity.class);
				// Request code 0 is never checked on return, because onActivityResult switches on
				// the result code instead.
				startActivityForResult(intent, 0);
			}

		});
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 fills the number field, so any other code, such as a cancelled
		// pick, leaves the field as it was.
		switch (resultCode) {
		case 100:
			initNumber(data);

			break;
		}
	}

	/**
	 * The field is left untouched when the result has no bundle or no "number" extra.
	 */
	private void initNumber(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			String number = bundle.getString("number");
			if (number != null) {
				inputNumber.setText(number);
			}
		}
	}

	/**
	 * Returns true only when both the stored user id and the stored account are empty, and call
	 * treats that as "not yet active".
	 */
	private boolean activeAccount() {
		boolean flag = false;
		String id = AppPreference.getUserId();
		String account = AppPreference.getAccount();
		if ((id.length() == 0 || "".equals(id) || id == null)
				&& (account.length() == 0 || "".equals(account) || account == null)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * With no account, activation is queried instead of dialing, and a number that is too short is
	 * dropped without feedback.
	 */
	void call(String number) {
		boolean isUnActive = activeAccount();
		if (isUnActive) {
			Account.queryActiveAccount(this);
		} else if (!numberIsUnValid(number)) {
			startCallTask(number);
		}
	}

	/**
	 * For example "12" is rejected and "123" is accepted.
	 */
	boolean numberIsUnValid(String number) {
		return number.length() < 3;
	}

	void startCallTask(String number) {
		Intent intent = new Intent(this, CallScreenActivity.class);
		intent.putExtra("called_num", number);

		// If the lookup gives null or empty, the dialed number becomes the display name, so
		// called_name is never empty.
		String name = NameLookup.create().getName(this, number);
		if ("".equals(name) || name == null || name.length() == 0) {
			name = number;
		}
		intent.putExtra("called_name", name);

		startActivity(intent);
	}

	/**
	 * Sends a "closeActivity" message on this action to whatever receivers are registered for it.
	 */
	private void close() {
		Intent i = new Intent("cc.freecall.ipcall.xml.resolve");
		i.putExtra("msg", "closeActivity");
		sendBroadcast(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for repeat count 0 makes a held back key act only once, and it then behaves
		// like Cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			close();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
}
