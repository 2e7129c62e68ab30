/*
 * Feeds MiniNumberPadAdapter bare views that carry nothing but a key id, and reads the EditText it
 * edits after each click or long press.
 */
package cc.freecall.ipcall.ui.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cc.freecall.ipcall.R;

/** The dial pad's delete key and long presses (DialJobsTest taps the digit keys). */
@RunWith(RobolectricTestRunner.class)
public class MiniNumberPadAdapterTest {

	Context ctx = RuntimeEnvironment.getApplication();
	EditText digits = new EditText(ctx);
	MiniNumberPadAdapter pad = new MiniNumberPadAdapter(ctx, digits);

	View key(int id) {
		View v = new View(ctx);
		v.setId(id);
		return v;
	}

	@Test
	public void deleteAndLongPresses() {
		digits.setText("139");
		// A click on delete drops the last character, so 139 becomes 13.
		pad.onClick(key(R.id.num_delete));
		assertEquals("13", digits.getText().toString());
		// A long press on 0 appends "+" instead of a digit.
		pad.onLongClick(key(R.id.num_0));
		assertEquals("13+", digits.getText().toString());
		// A long press on delete clears the whole text; a click on delete with nothing left keeps
		// the text empty and does not fail.
		pad.onLongClick(key(R.id.num_delete));
		assertEquals("", digits.getText().toString());
		pad.onClick(key(R.id.num_delete));
		assertEquals("", digits.getText().toString());
	}
}
