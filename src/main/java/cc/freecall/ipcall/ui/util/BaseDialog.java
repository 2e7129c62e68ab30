/*
 * A dialog built from R.layout.dialog with a title, an optional message, a content area and
 * yes/cancel buttons, filled through the nested Builder. The constructor calls show() before
 * setting the layout, so creating a Builder already puts the dialog on screen; Builder.show later
 * adds a dim and shows it again. The yes button runs YesListener and then dismisses unless
 * dismissDialog(false) was called; cancel runs CancelListener and always dismisses. checkVisiState
 * keeps the button bar and divider in line with which buttons are visible.
 */
package cc.freecall.ipcall.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.freecall.ipcall.R;

public class BaseDialog extends Dialog {
	int			mBlack		= 0;
	/**
	 * Defaults to true; when false, the yes button leaves the dialog open after its listener runs.
	 */
	boolean		dismissDiolog		= true;
	/**
	 * When true, a touch released outside mlayout's bounds dismisses the dialog; set through
	 * Builder.setTouchDismiss.
	 */
	boolean		touchdismss = false;
	private int	touchx, touchy;
	LinearLayout mContentLayout = null;
	LinearLayout mContentSelect = null;
	LinearLayout mlayout = null;
	TextView mTitleTextView = null;
	TextView mMessTextView = null;
	Button		mYesButton	= null;
	Button		mCancelButton	= null;

	YesListener	mYesListener	= null;
	CancelListener	mCancelListener	= null;
	BackPressedListener	mBackPressedListener = null;
	View mDividerView = null;
	Context context = null;

	public BaseDialog(Context context) {
		super(context, R.style.IpcallDialog);
		show();
		this.setContentView(R.layout.dialog);
		this.context = context;
		mBlack = context.getResources().getColor(R.color.black);
		
		mlayout = (LinearLayout) findViewById(R.id.dialog_layout);
		mTitleTextView = (TextView) findViewById(R.id.dialog_title_text);
		mMessTextView = (TextView) findViewById(R.id.dialog_message_tv);
		mContentLayout = (LinearLayout) findViewById(R.id.dialog_content);
		mContentSelect = (LinearLayout) findViewById(R.id.dialog_select);

		mYesButton = (Button) findViewById(R.id.dialog_yes);
		mCancelButton = (Button) findViewById(R.id.dialog_cancel);
		mDividerView = findViewById(R.id.dialog_divider);
		// The message view stays hidden until Builder.setMessage sets text and makes it visible.
		mMessTextView.setVisibility(View.GONE);
		mYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mYesListener != null)
					mYesListener.doYes();
				if (dismissDiolog) {
					dismiss();
				}
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCancelListener != null)
					mCancelListener.doCancel();
				dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back listener fires only on the first key-down (repeat count 0), and the key still
		// goes to super, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
			if (mBackPressedListener != null) {
				mBackPressedListener.backPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchdismss && event.getAction() == MotionEvent.ACTION_UP) {
			touchx = (int) event.getX();
			touchy = (int) event.getY();
			// The release point is compared with mlayout's width and height, with 10 pixels of
			// slack on the left and top only; for example, x = -5 keeps the dialog open and x =
			// -11 dismisses it.
			if (touchx < -10 || touchx > mlayout.getWidth() || touchy < -10 || touchy > mlayout.getHeight()) {
				dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
	public void dismissDialog(boolean dismiss) {
		this.dismissDiolog = dismiss;
	}
	public LinearLayout getLayout() {
		return mlayout;
	}
	public void addView(View view) {
		mContentLayout.addView(view);
	}
	public void setBackPressedListener(BackPressedListener listener) {
		mBackPressedListener = listener;
	}
	public static class Builder {
		BaseDialog build;
		public BaseDialog getDialog() {
			return build;
		}
		public Builder(Context context) {
			build = new BaseDialog(context);
		}
		public Builder setGravity(int gravity) {
			build.mlayout.setGravity(gravity);
			return this;
		}
		public Builder setHeight(ViewGroup.LayoutParams params) {
			build.mlayout.setLayoutParams(params);
			return this;
		}
		public Builder setTitle(String text) {
			build.mTitleTextView.setText(text);
			return this;
		}
		public Builder setTitle(Drawable drawable, String text) {
			build.mTitleTextView.setBackgroundDrawable(drawable);
			build.mTitleTextView.setText(text);
			return this;
		}
		public Builder setTitleSize(Float size) {
			build.mTitleTextView.setTextSize(size);
			return this;
		}
		public Builder setTitleSmall(Activity activity) {
			// Edits the window attributes in place; for a 1080-pixel-wide display, width =
			// 1080/7*5 = 770 and height = 1080/5/2 = 108, using integer division.
			WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			build.mTitleTextView.setTextSize(15);
			lp.width = width/7*5;
			lp.height = width/5/2;
			return this;
		}
		public BaseDialog show() {
			// Outside-touch cancelling is turned off here; closing on an outside tap goes only
			// through touchdismss in onTouchEvent.
			build.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			lp.dimAmount = 0.5f;
			build.getWindow().setAttributes(lp);
			build.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			build.show();
			return build;
		}
		public Builder setNoYes(boolean yes) {
			if (yes)build.mYesButton.setVisibility(View.GONE);
			else build.mYesButton.setVisibility(View.VISIBLE);
			checkVisiState();
			return this;
		}
		public Builder setNoMessage(boolean yes) {
			if (yes) {
				build.mContentLayout.setVisibility(View.GONE);
			} else{
				build.mContentLayout.setVisibility(View.VISIBLE);
			}
			checkVisiState();
			return this;
		}
		public Builder setMessage(String message) {
			build.mMessTextView.setText(message);
			build.mMessTextView.setVisibility(View.VISIBLE);
			return this;
		}
		public Builder setNoCancel(boolean yes) {
			if (yes)build.mCancelButton.setVisibility(View.GONE);
			else build.mCancelButton.setVisibility(View.VISIBLE);
			checkVisiState();
			return this;
		}
		
		//按钮全去掉的时候，select栏去掉。只有一个，去掉中间dividing。
		private void checkVisiState(){
			if(build.mCancelButton.getVisibility() == View.GONE && build.mYesButton.getVisibility() == View.GONE){
				build.mContentSelect.setVisibility(View.GONE);
			}else{
				build.mContentSelect.setVisibility(View.VISIBLE);
			}
			if(build.mCancelButton.getVisibility() == View.VISIBLE && build.mYesButton.getVisibility() == View.VISIBLE){
				build.mDividerView.setVisibility(View.VISIBLE);
			}else{
				build.mDividerView.setVisibility(View.GONE);
			}
		}
		public Builder setLocation(int x, int y, Activity activity) {
			// Anchors the window bottom-centre, with x and y as offsets from that anchor.
			WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			lp.x = x;
			lp.y = y;
			return this;
		}
		/**
		 * Same as show(), but the caller chooses the dim amount, where 0 is no dimming and 1 is
		 * fully dark.
		 */
		public BaseDialog show(float dimamount) {
			build.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			lp.dimAmount = dimamount;
			build.getWindow().setAttributes(lp);
			build.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			build.show();
			return build;
		}
		public Builder setTouchDismiss(boolean touchdismiss) {
			build.touchdismss = touchdismiss;
			return this;
		}
		public Builder setYesListener(YesListener listener) {
			build.mYesListener = listener;
			return this;
		}
		public Builder setCancelListener(CancelListener listener) {
			build.mCancelListener = listener;
			return this;
		}
		public Builder setYesListener(String name, YesListener listener) {
			// A null name keeps the button text from the layout and only replaces the listener.
			if(name != null){
				build.mYesButton.setText(name);
			}
			build.mYesListener = listener;
			return this;
		}
		public Builder setCancelListener(String name, CancelListener listener) {
			if(name != null){
				build.mCancelButton.setText(name);
			}
			build.mCancelListener = listener;
			return this;
		}
		public Builder setBackPressListener(BackPressedListener listener) {
			build.mBackPressedListener = listener;
			return this;
		}
		public Builder addView(View view) {
			build.mContentLayout.addView(view);
			return this;
		}
	}
	public interface YesListener {
		public void doYes();
	}
	public interface CancelListener {
		public void doCancel();
	}
	public interface BackPressedListener {
		public void backPressed();
	}
}
