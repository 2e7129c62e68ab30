/*
 * Inflates activity_contact, gives ContackQuickbar two indexes for its list, and checks the letter
 * overlay and the character layer it shows for a row. The first map gives each letter's first row.
 * The second map gives, for each letter, the rows that start with each first character. The layer
 * shows when a position is worked, hides some time after scrolling goes idle, and shows again on a
 * touch scroll.
 */
package cc.freecall.ipcall.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.freecall.ipcall.R;

/** The quick bar follows the list: the letter of the first visible row and its most used first characters. */
@RunWith(RobolectricTestRunner.class)
public class ContackQuickbarTest {

	@Test
	public void listPositionShowsItsLetterAndTheLayerHidesAfterScrolling() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.activity_contact);
		ContackQuickbar bar = (ContackQuickbar) a.findViewById(R.id.contact_quickbar);
		// L starts at row 0 and Z at row 2, so rows 0 and 1 fall under L and rows from 2 on fall
		// under Z.
		Map<String, Integer> first = new HashMap<String, Integer>();
		first.put("L", 0);
		first.put("Z", 2);
		HashMap<String, List<Integer>> z = new HashMap<String, List<Integer>>();
		z.put("周", Arrays.asList(4));
		// 张 has two rows and 周 has one, and the test expects the character with more rows in the
		// first slot.
		z.put("张", Arrays.asList(2, 3));
		Map<String, HashMap<String, List<Integer>>> second = new HashMap<String, HashMap<String, List<Integer>>>();
		second.put("Z", z);
		bar.init(a, first, second, (ListView) a.findViewById(R.id.contact_listView));
		TextView letter = (TextView) a.findViewById(R.id.contact_seek_overlay);
		View layer = a.findViewById(R.id.contact_hotwork_layout);

		// Row 3 is past Z's first row, 2, so the overlay shows Z and the layer lists Z's
		// characters.
		bar.positionToWork(3);
		assertEquals("Z", letter.getText().toString());
		assertEquals("张", ((TextView) a.findViewById(R.id.contact_second_textView1)).getText().toString());
		assertEquals("周", ((TextView) a.findViewById(R.id.contact_second_textView2)).getText().toString());
		assertEquals(View.VISIBLE, layer.getVisibility());

		bar.showWork(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The layer hides only after a delay, so the looper clock is run 2 seconds ahead before
		// checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, layer.getVisibility());
		bar.showWork(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, layer.getVisibility());

		bar.showWork(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The layer was hidden just before this; with it switched off, a new position leaves it
		// hidden and updates only the letter.
		bar.setShowcontact_hotwork_layout(false); // the friend list: letter only, no layer
		// Row 1 lies between L at 0 and Z at 2, so the letter shown is L.
		bar.positionToWork(1);
		assertEquals("L", letter.getText().toString());
		assertEquals(View.INVISIBLE, layer.getVisibility());
	}
}
