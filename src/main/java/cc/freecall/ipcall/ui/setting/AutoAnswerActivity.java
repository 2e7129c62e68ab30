/*
 * Turns automatic call answering on or off. The saved flag in AppPreference decides which of two
 * radio buttons starts checked and what the status line says. The confirm button reads the checked
 * button, saves the flag, refreshes the status line, closes the screen and shows a success toast.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;

/*
 * 自动接听电话
 *
 */
public class AutoAnswerActivity extends Activity{
	
	/**
	 * Set from the saved flag when the activity object is built. If no radio button is checked on
	 * confirm, the saved value is written back unchanged.
	 */
	boolean mChoice = AppPreference.getIsOpenCall();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_handle_activity);
		initButton();
		checkBusinessHandle();
		
	}
	

	private void initButton() {
		Button back =(Button)findViewById(R.id.call_handle_back);
		backHandle(back);
		
		Button ok =(Button)findViewById(R.id.call_handle_btn);
		RadioButton open = (RadioButton)findViewById(R.id.call_open);
		RadioButton close =(RadioButton)findViewById(R.id.call_close);
		// Exactly one of the two radio buttons is checked, matching the saved flag.
		boolean isOpen = AppPreference.getIsOpenCall();
		if (isOpen ) {
			open.setChecked(true);
			close.setChecked(false);
		}else if (!isOpen) {
			open.setChecked(false);
			close.setChecked(true);
		}
		buttonListener(ok);
	}


	private void backHandle(Button back) {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void buttonListener(Button ok) {
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBusinessListener();
			}
		});
		
	}

	private void getBusinessListener() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.call_handle_menu);
		RadioButton open = (RadioButton) findViewById(R.id.call_open);
		RadioButton close = (RadioButton) findViewById(R.id.call_close);
		// getCheckedRadioButtonId returns -1 when nothing is checked. That matches neither branch
		// and leaves mChoice as it was.
		int buttonId = radioGroup.getCheckedRadioButtonId();
		if (buttonId == open.getId()) {
			mChoice = true;
		} else if (buttonId == close.getId()) {
			mChoice = false;
		} 
		if (mChoice) {
			AppPreference.putIsOpenCall(true);
		} else {
			AppPreference.putIsOpenCall(false);
		}
		// The status text is rebuilt from the stored preference rather than from mChoice, so it
		// shows what was actually saved.
		checkBusinessHandle();
		modified();
	}

	private void modified() {
		finish();
		Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
	}

	private void checkBusinessHandle() {
		TextView shower = (TextView) findViewById(R.id.call_handle_tip);
		boolean s = AppPreference.getIsOpenCall();
		String view = null;
		if (s) {
			view = getString(R.string.call_handle_open);
		} else if (!s) {
			view = getString(R.string.call_handle_close);
		} else {
			view = getString(R.string.business_no_set);
		}
		// The tip is the prefix string, a space, then the open or close wording.
		shower.setText(getString(R.string.business_text_show_tip) + " " + view);
	}
}
