/*
 * Common base for the guide pages. A subclass calls onCreate(Bundle, int) with its layout, which
 * sets an untitled content view, builds a gesture detector that turns horizontal flings into
 * onNextPage or onPreviousPage, and registers a receiver that finishes the page on a closeActivity
 * message. onTouchEvent hands every touch to that detector, so it needs that onCreate to have run
 * first. onDestroy unregisters the receiver that onCreate registered.
 */
package cc.freecall.ipcall.ui.guide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import cc.freecall.ipcall.application.BuildConfig;

/**
 * 引导页的共同部分：左右滑动翻页；登录或注册成功后广播 closeActivity 时关闭。
 */
public abstract class GuidePageActivity extends Activity {
	static final int ON_TOUCH_DISTANCE = 96;

	GestureDetector mGestureDetector;
	BroadcastReceiver mCloseReceiver;

	/** 向左滑：下一页 */
	abstract void onNextPage();

	/** 向右滑：上一页 */
	abstract void onPreviousPage();

	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, because Android rejects feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on the down event keeps the detector receiving the rest of the
				// gesture, so that onFling can fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 is where the fling started. Going from x=300 to x=180 gives 120 ≥ 96 and
				// moves forward, and going from 180 to 300 gives -120 and moves back. Shorter
				// flings are still consumed but change nothing.
				if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
					onNextPage();
				} else if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
					onPreviousPage();
				}
				return true;
			}
		});
		mCloseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("closeActivity".equals(intent.getStringExtra("msg"))) {
					finish();
				}
			}
		};
		registerReceiver(mCloseReceiver, new IntentFilter(BuildConfig.BROADCOSTRECIVER_XML_RESOVLE));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mCloseReceiver);
		super.onDestroy();
	}
}
