/*
 * Drives the three guide activities with synthetic touch events and broadcasts. A left fling on
 * the first page starts the second page and finishes the first. On the third page the fling starts
 * RegisterManuActivity. The third page then stays open until a BROADCOSTRECIVER_XML_RESOVLE
 * broadcast carries msg "closeActivity".
 */
package cc.freecall.ipcall.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cc.freecall.ipcall.application.BuildConfig;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide: a fling to the left moves on, the last page opens registration and closes once login or registration broadcasts closeActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Sends DOWN, two MOVEs and UP straight to onTouchEvent, moving from x 400 to 100 at y 300 in
	 * steps of 100 px every 10 ms, so the gesture covers 300 px leftward in 30 ms.
	 */
	static void flingLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { 400, 300, 200, 100 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 300, 0));
		}
	}

	@Test
	public void flingMovesOnAndTheLastPageClosesAfterLogin() {
		Activity first = Robolectric.setupActivity(GuideFirstActivity.class);
		flingLeft(first);
		assertEquals(GuideSecondActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		Activity last = Robolectric.setupActivity(GuideThirdActivity.class);
		flingLeft(last);
		assertEquals(RegisterManuActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		// Another msg value on the same action must leave the page open.
		last.sendBroadcast(new Intent(BuildConfig.BROADCOSTRECIVER_XML_RESOVLE).putExtra("msg", "balance"));
		// Receivers run from the main looper, so the looper is idled before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(last.isFinishing());
		last.sendBroadcast(new Intent(BuildConfig.BROADCOSTRECIVER_XML_RESOVLE).putExtra("msg", "closeActivity"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(last.isFinishing());
	}
}
