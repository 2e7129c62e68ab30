/*
 * Exercises the CallAutoAnswer singleton on Robolectric's main looper clock in three rounds: no
 * call, a ringing call, and a ringing call whose listening is removed. The listener's events go
 * into one list, so each round checks the list as a whole. The answer is detected as a broadcast
 * key event for the headset hook.
 */
package net.ot24.et.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallAutoAnswerTest {
	final List<String> events = new ArrayList<String>();

	@Test
	public void timesOutWithoutACallAndAnswersARingingOneAfterItsDelayUnlessCancelled() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		CallAutoAnswer.AutoAnswerListener listener = new CallAutoAnswer.AutoAnswerListener() {
			public void onListenTimeOut() {
				events.add("timeout");
			}

			public void onCallAnswered() {
				events.add("answered");
			}
		};
		CallAutoAnswer autoAnswer = CallAutoAnswer.getInstance(app);

		autoAnswer.listenAndAnswer(listener, 30);
		// With no call, 30 seconds of looper time give one onListenTimeOut.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("[timeout]", events.toString());

		autoAnswer.listenAndAnswer(listener, 30);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The shadow call state is set to ringing first, so the state broadcast that follows finds
		// a ringing call.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1699));
		// 1699 ms after the ring nothing has been answered, so the answer waits longer than that.
		assertEquals("[timeout]", events.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// Past the answer delay the call is answered, and no second timeout appears although more
		// than 30 seconds have passed since listening began, so a ring stops the timeout.
		assertEquals("[timeout, answered]", events.toString());
		// answered with the headset key
		boolean hook = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			hook |= key != null && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
		}
		assertTrue(hook);

		// listening cancelled while the answer delay runs
		autoAnswer.listenAndAnswer(listener, 30);
		// The call state is still ringing from the previous round, so this broadcast starts the
		// answer delay again.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		autoAnswer.removeListen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// After removeListen neither an answer nor a timeout arrives, even 40 seconds later.
		assertEquals("[timeout, answered]", events.toString());
	}
}
