package net.ot24.et.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.ui.dialog.EtQDialogImpl;
import net.ot24.et.ui.dialog.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUiTest {

	@Test
	public void newerDialogWithTheSameKeyReplacesTheShownOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EtQDialog.EtDialog first = new MyDialog(activity).setTitle("A").createInfoDialog();
		EtQDialog.EtDialog other = new MyDialog(activity).setTitle("B").createInfoDialog();
		EtQDialog.EtDialog newer = new MyDialog(activity).setTitle("A").createInfoDialog();

		EtQDialogImpl.getInstance().show(0, first, false);
		EtQDialogImpl.getInstance().show(0, other, false);
		EtQDialogImpl.getInstance().show(0, newer, false);

		assertFalse(first.isShowing());
		assertTrue(other.isShowing());
		assertTrue(newer.isShowing());
	}
}
