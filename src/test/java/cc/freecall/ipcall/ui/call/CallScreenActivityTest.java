package cc.freecall.ipcall.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.server.CallbackServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call-back call: the server is asked to call back the own number and connect the number dialled. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenActivityTest {
	@Rule
	public Host host = new Host();

	@Test
	public void asksTheServerToCallBackAndCancelEndsIt() throws Exception {
		host.signIn("13800000000", "123456", 1000);
		Activity dial = Robolectric.setupActivity(Activity.class);
		CallScreenActivity.start(dial, "", "13900000000", 0);
		final CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class,
				shadowOf(dial).getNextStartedActivity()).setup().get();
		final String notify = screen.getString(R.string.calling_back_notify);
		Host.waitFor(() -> notify.equals(((TextView) screen.findViewById(R.id.calling_text)).getText().toString()));
		CallbackServer.Call call = host.server.getCalls().get(0);
		assertEquals("13800000000", call.caller);
		assertEquals("13900000000", call.called);
		assertEquals("13900000000", ((TextView) screen.findViewById(R.id.calling_name)).getText().toString());
		screen.findViewById(R.id.call_screen_cancel_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
