/*
 * Builds single setting screens directly and checks that their values round-trip through
 * AppPreference or the fake server. Every test except auto-answer signs in first.
 * baseDialogShowing and dialogMessage read the latest dialog, and baseDialogShowing serves as a
 * waitFor condition for server replies.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.setting.AnswerNumberActivity;
import cc.freecall.ipcall.ui.setting.AutoAnswerActivity;
import cc.freecall.ipcall.ui.setting.BalanceActivity;
import cc.freecall.ipcall.ui.setting.ShowNumberActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;

/** The balance, the answer number, auto-answer and the show-number service. */
@RunWith(RobolectricTestRunner.class)
public class SettingValueJobsTest {

	static final String PHONE = "13800000010", PWD = "246810";

	@Rule
	public Host host = new Host();

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * True only when the latest dialog is the app's BaseDialog and is still showing.
	 */
	static boolean baseDialogShowing() {
		return ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText().toString();
	}

	@Test
	public void balanceShowsTheServersAndAnUnknownAccountOffersLogin() throws Exception {
		host.signIn(PHONE, PWD, 1250);
		final Activity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		// A balance of 1250 shows as 12.50元, so it is counted in hundredths.
		Host.waitFor(() -> text(balance, R.id.balance_info).equals("12.50元"));

		// With an unknown user id, the server reports no such account; the dialog's yes button
		// starts login and finishes the balance screen.
		AppPreference.putUserId("99999");
		Activity unknown = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		Host.waitFor(SettingValueJobsTest::baseDialogShowing);
		assertEquals("帐号不存在", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		assertEquals(LoginsActivity.class.getName(),
				shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void answerNumberStoresAValidNumberAndRefusesAnInvalidOne() {
		host.signIn(PHONE, PWD, 0);
		Activity screen = Robolectric.buildActivity(AnswerNumberActivity.class).setup().get();
		EditText input = (EditText) screen.findViewById(R.id.answer_number_new_input);
		// A 5-digit number is refused with number_format_err, and the stored number stays the
		// sign-in phone; a valid 11-digit number is stored and shown.
		input.setText("12345");
		screen.findViewById(R.id.answer_num_btn_ok_modify).performClick();
		assertEquals(screen.getString(R.string.number_format_err), ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, AppPreference.getMyNum());

		input.setText("13912345678");
		screen.findViewById(R.id.answer_num_btn_ok_modify).performClick();
		assertEquals(screen.getString(R.string.answer_number_set), ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", AppPreference.getMyNum());
		assertEquals("13912345678", text(screen, R.id.answer_number_now_text));
	}

	@Test
	public void autoAnswerIsStoredAndShownAgain() {
		// With nothing stored, close is checked; choosing open is stored, and a new instance shows
		// it checked with the open tip.
		Activity screen = Robolectric.buildActivity(AutoAnswerActivity.class).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.call_close)).isChecked());
		((RadioButton) screen.findViewById(R.id.call_open)).setChecked(true);
		screen.findViewById(R.id.call_handle_btn).performClick();
		assertEquals(screen.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AppPreference.getIsOpenCall());

		Activity again = Robolectric.buildActivity(AutoAnswerActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.call_open)).isChecked());
		assertEquals(again.getString(R.string.business_text_show_tip) + " " + again.getString(R.string.call_handle_open),
				text(again, R.id.call_handle_tip));
	}

	@Test
	public void showNumberComesFromTheServerAndSwitchesItsFlag() throws Exception {
		host.signIn(PHONE, PWD, 0);
		host.server.setShowNumberText("开通后对方看到您的号码");
		final Activity screen = Robolectric.buildActivity(ShowNumberActivity.class).setup().get();
		Host.waitFor(() -> text(screen, R.id.show_number_open_info).equals("开通后对方看到您的号码"));
		String tip = screen.getString(R.string.business_text_show_tip) + " ";
		assertEquals(tip + screen.getString(R.string.business_no_set), text(screen, R.id.show_number_tip));
		// The dialog count is noted so that an unchanged count after the click proves that no
		// request was sent and no dialog appeared.
		int dialogs = ShadowDialog.getShownDialogs().size();
		screen.findViewById(R.id.show_number_btn_open).performClick(); // nothing chosen: nothing sent
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		((RadioButton) screen.findViewById(R.id.open)).setChecked(true);
		// Choosing open sets the server's flag for PHONE to "1" and the tip to the open text.
		screen.findViewById(R.id.show_number_btn_open).performClick();
		Host.waitFor(SettingValueJobsTest::baseDialogShowing);
		assertEquals("来电显示已开通", dialogMessage());
		assertEquals("1", host.server.getShowNumber(PHONE));
		assertEquals(tip + screen.getString(R.string.business_open_set), text(screen, R.id.show_number_tip));

		// Dismissing first makes the next wait succeed only once the reply to the close request
		// brings up a new dialog; the flag then becomes "0".
		ShadowDialog.getLatestDialog().dismiss();
		((RadioButton) screen.findViewById(R.id.close)).setChecked(true);
		screen.findViewById(R.id.show_number_btn_open).performClick();
		Host.waitFor(SettingValueJobsTest::baseDialogShowing);
		assertEquals("0", host.server.getShowNumber(PHONE));
		assertEquals(tip + screen.getString(R.string.business_close_set), text(screen, R.id.show_number_tip));
	}
}
