/*
 * Checks two Alipay paths. Paying while MobileSecurePayer is set to paid shows the charge success
 * message in a dialog. On the charge entry screen, a missing payment plug-in makes
 * MobileSecurePayHelper offer an install. Cancelling that offer puts the mobile card choice back
 * into the charge spinner.
 */
package cc.freecall.ipcall.ui.recharge.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.recharge.ChargeEntryActivity;

import com.alipay.android.app.MobileSecurePayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Alipay (ChargeJobsTest takes the install offer and the unpaid answer): a paid answer, and declining the install returns the card recharge to mobile cards. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	static String latestDialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.dialog_message_tv)).getText().toString();
	}

	@Test
	public void payShowsSuccessWhenATestSetsPaid() {
		Activity pay = Robolectric.setupActivity(AlipayActivity.class);
		// setPaid holds static state, so it is reset in finally; otherwise later tests would also
		// get a paid answer.
		MobileSecurePayer.setPaid(true);
		try {
			pay.findViewById(R.id.alipay_charge_ok_button).performClick();
			assertEquals(pay.getString(R.string.charge_success_msg), latestDialogMessage());
		} finally {
			MobileSecurePayer.setPaid(false);
		}
	}

	@Test
	public void decliningThePlugInsInstallRecoversTheMobileCard() {
		Intent intent = new Intent().putExtra("charge_title", "union").putExtra("charge_infor", "tip");
		Activity entry = Robolectric.buildActivity(ChargeEntryActivity.class, intent).setup().get();
		// detectMobile_sp returns false here and leaves the install offer as the latest dialog,
		// which the next line cancels.
		assertFalse(new MobileSecurePayHelper(entry).detectMobile_sp());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		// Runs whatever the cancel posted to the main looper before the spinner text is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView spinner = (TextView) entry.findViewById(R.id.charge_spinner);
		assertEquals(entry.getString(R.string.charge_mobile_card), spinner.getText().toString());
	}
}
