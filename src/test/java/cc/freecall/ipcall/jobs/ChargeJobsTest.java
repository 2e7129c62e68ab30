/*
 * Exercises the recharge screens against the Host rule's server. A card top-up raises the balance
 * and is then refused on reuse, and the promo text appears after the tab resumes. The web top-up
 * starts a view intent whose page carries the user's id and password. The payment plugin path
 * first offers an install, then opens the pay screen.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.recharge.ChargeEntryActivity;
import cc.freecall.ipcall.ui.recharge.ChargesActivity;
import cc.freecall.ipcall.ui.recharge.alipay.AlipayActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;

import com.alipay.android.app.MobileSecurePayer;

/** The charges tab, the card recharge, the web top-up and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {

	/**
	 * One account for every test; signIn creates it anew each time, on the fresh server that the
	 * Host rule starts per test.
	 */
	static final String PHONE = "13800000009", PWD = "654321";

	@Rule
	public Host host = new Host();

	/** The charge entries answer touches, not clicks. */
	static void touch(View v) {
		// The down and up events share time 0 and the point (1,1) near the view's top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Precondition: the latest dialog has a dialog_message_tv view.
	 */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText().toString();
	}

	/**
	 * Removes the intent it returns, so a second call yields the next start or null.
	 */
	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cardRaisesBalanceUsedCardSaysWhyAndPromoShows() throws Exception {
		// The balance starts at 100 cents.
		host.signIn(PHONE, PWD, 100);
		host.server.setPromoText("充值100送20");
		ActivityController<ChargesActivity> charges = Robolectric.buildActivity(ChargesActivity.class).setup();
		touch(charges.get().findViewById(R.id.charge_mobile_layout));
		// The touch started ChargeEntryActivity; its intent builds the entry screen, whose title
		// must name the mobile card.
		Activity entry = Robolectric.buildActivity(ChargeEntryActivity.class, started(charges.get())).setup().get();
		assertEquals(entry.getString(R.string.charge_mobile_card),
				((TextView) entry.findViewById(R.id.charge_title)).getText().toString());

		((EditText) entry.findViewById(R.id.charge_serial_number_editview)).setText("10000000001");
		((EditText) entry.findViewById(R.id.charge_password_editview)).setText("111111");
		View ok = entry.findViewById(R.id.charge_ok_button);
		ok.performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		assertEquals(entry.getString(R.string.charge_success_msg), dialogMessage());
		// The starting 100 cents plus the 5000 that the server credits for this card.
		assertEquals(100 + 5000, host.server.getBalance(PHONE));

		// Dismissing first lets the wait below tell the new dialog from the old one by isShowing.
		ShadowDialog.getLatestDialog().dismiss();
		ok.performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof BaseDialog);
		// A card used once is refused with the server's reason, and the balance stays put.
		assertEquals("该充值卡已使用", dialogMessage());
		assertEquals(100 + 5000, host.server.getBalance(PHONE));

		// The promo set on the server shows only after a pause and resume of the tab.
		charges.pause().resume();
		assertEquals("充值100送20",
				((TextView) charges.get().findViewById(R.id.promptTextView)).getText().toString());
	}

	@Test
	public void webTopUpOpensTheUsersPage() throws Exception {
		String uid = host.signIn(PHONE, PWD, 0);
		Activity charges = Robolectric.buildActivity(ChargesActivity.class).setup().get();
		touch(charges.findViewById(R.id.charge_more_layout));
		Intent web = started(charges);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The page address carries the uid and the plain password as query parameters.
		assertEquals("http://pay.callservice.example/czwap/r.aspx?userid=" + uid + "&pwd=" + PWD,
				web.getDataString());
	}

	@Test
	public void alipayOffersTheInstallThenOpensAndAnswersUnpaid() throws Exception {
		host.signIn(PHONE, PWD, 0);
		Activity charges = Robolectric.buildActivity(ChargesActivity.class).setup().get();
		touch(charges.findViewById(R.id.charge_alipay_layout));
		// Without the plugin installed, the touch asks whether to install it.
		assertEquals(charges.getString(R.string.confirm_install_hint), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// Confirming opens the store listing for the plugin's package.
		assertEquals("market://details?id=" + MobileSecurePayer.PLUGIN_PACKAGE, started(charges).getDataString());

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = MobileSecurePayer.PLUGIN_PACKAGE;
		// Registering the plugin's package with the shadow PackageManager makes the next touch
		// take the installed path.
		shadowOf(charges.getPackageManager()).installPackage(plugin);
		touch(charges.findViewById(R.id.charge_alipay_layout));
		Intent pay = started(charges);
		assertEquals(AlipayActivity.class.getName(), pay.getComponent().getClassName());
		Activity alipay = Robolectric.buildActivity(AlipayActivity.class, pay).setup().get();
		alipay.findViewById(R.id.alipay_charge_ok_button).performClick();
		// The pay click ends with the remote-call-failed message.
		assertEquals(alipay.getString(R.string.alipay_remote_call_failed), dialogMessage());
	}
}
