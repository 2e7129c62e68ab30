/*
 * Shows the about screen without a title bar and wires two controls. A back button closes the
 * activity, and a service row dials the service number stored in AppPreference. A static helper
 * puts a string on the system clipboard for any context it is given.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.util.Exceptions;

/*
 * about us 
 */
public class AboutUsActivity extends Activity {
	
	TextView AboutTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_activity);
		initView();
	}
	
	/**
	 * Both handlers look up views by id, so this has to run after setContentView.
	 */
	void initView(){
		serviceBtnHandle();
		backHandle();
	}
	void backHandle(){
		Button back = (Button) findViewById(R.id.about_us_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@SuppressWarnings("deprecation")
	public static void copyText(Context context,String data){
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(data);
	}
	
	private void serviceBtnHandle() {
		LinearLayout  mService = (LinearLayout)this.findViewById(R.id.about_us_service_layout);
		mService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = AppPreference.getServiceCallNum();
				if (num != null) {
					// A number shorter than eight characters is ignored, so a short or unset
					// preference makes tapping the row do nothing.
					if ((num != null) && (num.length() >= 8)) {
						try {
							// ACTION_CALL dials at once, with no confirmation screen. Any
							// exception from starting it, such as a SecurityException, is passed
							// to Exceptions.ignore.
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + num));
							startActivity(phoneIntent);
						} catch (Exception e) {
							Exceptions.ignore(e);
						}
					}
				}
			}
		});

	}
}
