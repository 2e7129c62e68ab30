/*
 * Shows a notice page whose single button closes it. The touch listener swaps the button to a
 * pressed background on touch-down and back on release or cancel. It returns false so that the
 * click listener still receives the tap and finishes the activity.
 */
package cc.freecall.ipcall.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;

public class VipDeclareActivity extends StatisticsActivity{
	
	TextView PromptTV;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_lv_declare);
		initBtn();
	}
	
	private void initBtn()
	{
		final Button mBtn = (Button)findViewById(R.id.vip_declare_btn);
		mBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				VipDeclareActivity.this.finish();
			}
		});
		mBtn.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					mBtn.setTextColor(Color.WHITE);
					mBtn.setBackgroundResource(R.drawable.button_click);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					mBtn.setTextColor(Color.WHITE);
					mBtn.setBackgroundResource(R.drawable.button_normal); 
				}
				// Returning true here would consume the touch events, and the click that finishes
				// the page would never fire.
				return false;
			}
		});
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
