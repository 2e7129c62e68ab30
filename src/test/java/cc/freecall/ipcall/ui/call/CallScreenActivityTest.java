/*
 * Opens CallScreenActivity through its static start helper and builds the screen from the intent
 * that the helper fired, so the screen receives the same extras. A number given without a name is
 * shown as the caller's name, and the cancel button finishes the screen.
 */
package cc.freecall.ipcall.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call-back screen of a number without a name (DialJobsTest calls a contact), and its cancel button. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenActivityTest {
	@Rule
	public Host host = new Host();

	@Test
	public void showsTheNumberWithoutANameAndCancelEndsIt() throws Exception {
		host.signIn("13800000000", "123456", 1000);
		Activity dial = Robolectric.setupActivity(Activity.class);
		// The empty name is what makes the screen show the number itself in calling_name.
		CallScreenActivity.start(dial, "", "13900000000", 0);
		CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class,
				shadowOf(dial).getNextStartedActivity()).setup().get();
		assertEquals("13900000000", ((TextView) screen.findViewById(R.id.calling_name)).getText().toString());
		screen.findViewById(R.id.call_screen_cancel_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
