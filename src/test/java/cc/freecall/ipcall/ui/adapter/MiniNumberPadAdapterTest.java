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

/** The dial pad keys write into the digits field. */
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
	public void keysDeleteAndLongPresses() {
		for (int id : new int[] { R.id.num_1, R.id.num_3, R.id.num_9, R.id.num_star, R.id.num_jing, R.id.num_delete }) {
			pad.onClick(key(id));
		}
		assertEquals("139*", digits.getText().toString());
		pad.onLongClick(key(R.id.num_0));
		assertEquals("139*+", digits.getText().toString());
		pad.onLongClick(key(R.id.num_delete));
		assertEquals("", digits.getText().toString());
		pad.onClick(key(R.id.num_delete));
		assertEquals("", digits.getText().toString());
	}
}
