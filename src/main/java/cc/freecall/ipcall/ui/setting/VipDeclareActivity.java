/*
 * Shows a fixed declaration screen whose single button closes it. A touch listener changes the
 * button's text colour and background while it is pressed and restores them on release or cancel.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;

public class VipDeclareActivity extends Activity{
	
	TextView PromptTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_lv_declare);
		initBtn();
	}
	
	private void initBtn() {
		final Button mBtn = (Button) findViewById(R.id.vip_declare_btn);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				mBtn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_CANCEL also restores the colours, so an interrupted press does
						// not leave the button highlighted.
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							mBtn.setTextColor(Color.WHITE);
							mBtn.setBackgroundResource(R.drawable.dialog_all_button);
						}
						else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
							mBtn.setTextColor(Color.BLACK);
							mBtn.setBackgroundResource(R.drawable.apha);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// runs and finish() is reached.
						return false;
					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
