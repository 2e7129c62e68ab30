/*
 * Checks two UI framework rules: EtQDialogImpl closes a shown dialog when a newer one with the
 * same key is shown, and AopClass redirects an Intent to the class mapped for its target while
 * carrying only that Intent's own extras.
 */
package net.ot24.et.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;

import java.util.Collections;

import net.ot24.et.ui.base.AopClass;

import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.ui.dialog.EtQDialogImpl;
import net.ot24.et.ui.dialog.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUiTest {

	@Test
	public void newerDialogWithTheSameKeyReplacesTheShownOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EtQDialog.EtDialog first = new MyDialog(activity).setTitle("A").createInfoDialog();
		EtQDialog.EtDialog other = new MyDialog(activity).setTitle("B").createInfoDialog();
		// The three dialogs differ only by title, so first and newer share a key while other's
		// differs.
		EtQDialog.EtDialog newer = new MyDialog(activity).setTitle("A").createInfoDialog();

		EtQDialogImpl.getInstance().show(0, first, false);
		EtQDialogImpl.getInstance().show(0, other, false);
		EtQDialogImpl.getInstance().show(0, newer, false);

		// Only the dialog that newer replaces is closed; other stays shown.
		assertFalse(first.isShowing());
		assertTrue(other.isShowing());
		assertTrue(newer.isShowing());
	}

	@Test
	public void aMappedClassGetsOnlyTheExtrasOfItsOwnNavigation() {
		Application app = RuntimeEnvironment.getApplication();
		AopClass.getInstance().initMap(app, Collections.<Class, Object>singletonMap(Activity.class, ListActivity.class));

		// This call's extra must not leak into the next redirected Intent.
		AopClass.getInstance().aopIntent(new Intent(app, Activity.class).putExtra("first", 1));
		Intent second = AopClass.getInstance().aopIntent(new Intent(app, Activity.class).putExtra("second", 2));

		// The component is rewritten from Activity to the mapped ListActivity.
		assertEquals(ListActivity.class.getName(), second.getComponent().getClassName());
		assertTrue(second.hasExtra("second"));
		assertFalse(second.hasExtra("first"));
	}
}
