/*
 * Draws a vertical A–Z index beside a contact list and jumps the list to the section under the
 * finger. A touch's Y position picks a letter, and the letter's starting row from mFirstIndexer
 * scrolls the ListView. The overlay then shows that letter and up to five second-level keys from
 * mSecondIndexer, ordered by how many rows each key covers. Tapping one of those keys jumps to its
 * first row. One ShowDialogRunnable on one Handler shows or hides the overlay layout, and whatever
 * visible flag it holds when it runs wins. init must be called before drawing or touches do
 * anything beyond the default View behavior.
 */
package cc.freecall.ipcall.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.contact.ContactActivity;
import cc.freecall.ipcall.util.PixelUtil;
import cc.freecall.ipcall.util.Strings;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 右侧快速索引的按钮
 */
public class ContackQuickbar extends View implements View.OnClickListener {
	/**
	 * Delay in milliseconds before a posted hide of the overlay takes effect.
	 */
	private static final int BAR_SHOW_TIME = 2000;
	String[] mLetters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "?" };

	/**
	 * Index into mLetters of the highlighted letter, updated by setWork.
	 */
	int nowPosition = 0;

	Handler mHandler;

	Map<String, Integer> mFirstIndexer;
	Map<String, HashMap<String, List<Integer>>> mSecondIndexer;
	TextView mEnglishCharTextView;
	List<TextView> mSecondTextViewList;
	ListView mList;

	/**
	 * Static, so every instance shares one Paint. init resets its text size and onDraw changes its
	 * color for each letter.
	 */
	static Paint mPaint = new Paint();
	int mAdjustWidth = 0;
	static {
		mPaint.setColor(Color.parseColor("#585858"));
		mPaint.setLinearText(true);
		mPaint.setTypeface(Typeface.MONOSPACE);

		mPaint.setAntiAlias(true);

	}
	
	public ContackQuickbar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ContackQuickbar(Context context) {
		super(context);
	}

	public ContackQuickbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	boolean mInited = false;
	// 是否显示字母提示和二级索引层（好友列表不显示）
	boolean mShowHotwork = true;
	MoveListRunnable mMoveList;
	ShowDialogRunnable mShowDialog;
	
	/**
	 * All five second-level TextViews and the overlay layout must exist in ctx. Each TextView
	 * routes clicks to onClick here. The overlay starts INVISIBLE, and mInited turns on drawing
	 * and touch handling.
	 */
	public void init(Activity ctx,
			Map<String, Integer> firstIndexer,
			Map<String, HashMap<String, List<Integer>>> secondIndexer,
			ListView list) {

		mEnglishCharTextView = (TextView) ctx
				.findViewById(R.id.contact_seek_overlay);

		mSecondTextViewList = new ArrayList<TextView>();
		TextView mSecondTextView1 = (TextView) ctx
				.findViewById(R.id.contact_second_textView1);
		TextView mSecondTextView2 = (TextView) ctx
				.findViewById(R.id.contact_second_textView2);
		TextView mSecondTextView3 = (TextView) ctx
				.findViewById(R.id.contact_second_textView3);
		TextView mSecondTextView4 = (TextView) ctx
				.findViewById(R.id.contact_second_textView4);
		TextView mSecondTextView5 = (TextView) ctx
				.findViewById(R.id.contact_second_textView5);

		mSecondTextView1.setOnClickListener(this);
		mSecondTextView2.setOnClickListener(this);
		mSecondTextView3.setOnClickListener(this);
		mSecondTextView4.setOnClickListener(this);
		mSecondTextView5.setOnClickListener(this);

		mSecondTextViewList.add(mSecondTextView1);
		mSecondTextViewList.add(mSecondTextView2);
		mSecondTextViewList.add(mSecondTextView3);
		mSecondTextViewList.add(mSecondTextView4);
		mSecondTextViewList.add(mSecondTextView5);

		final LinearLayout layout = (LinearLayout) ctx
				.findViewById(R.id.contact_hotwork_layout);

		mHandler = new Handler();
		mFirstIndexer = firstIndexer;
		mSecondIndexer = secondIndexer;
		mList = list;
		mMoveList = new MoveListRunnable(mList);
		layout.setVisibility(View.INVISIBLE);
		mShowDialog = new ShowDialogRunnable(layout);
		mInited = true;
		mPaint.setTextSize(PixelUtil.dip2px(ctx, 13));
		mAdjustWidth = PixelUtil.dip2px(ctx, 5);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mInited) {
			if (isPressed()) {
				canvas.drawColor(Color.parseColor("#40000000"));
			}
			if ((!isEmpty(mLetters))) {
				final float height = getHeight();
				final float width = getWidth();
				// Each letter gets a slot 2*h tall, and its baseline sits at the slot's middle
				// plus 5 px. With a height of 560 and 28 letters, h = 10, so "A" (i = 1) is drawn
				// at posY = 35.
				final float h = height / (mLetters.length * 2);
				for (int i = 0; i < mLetters.length; i++) {
					final String l = mLetters[i];
					if (Strings.notEmpty(l)) {
						float posX = width / 2 - mPaint.measureText(l) / 2;
						float posY = (i * 2 + 1) * h + 5;
						if (nowPosition == i) {
							mPaint.setColor(Color.parseColor("#67A8DB"));
							// The highlight box runs from one text height above the baseline to 2
							// px below it, inset mAdjustWidth on each side. The paint then turns
							// white so the letter shows on the box.
							RectF rect = new RectF(mAdjustWidth, posY
									- mPaint.getTextSize() + 1, width
									- mAdjustWidth, posY + 2);
							int round = PixelUtil.dip2px(getContext(), 3);
							canvas.drawRoundRect(rect, round, round, mPaint);
							mPaint.setColor(Color.parseColor("#ffffff"));

						} else {
							mPaint.setColor(Color.parseColor("#585858"));
						}
						canvas.drawText(mLetters[i], posX, posY, mPaint);
					}
				}

			}

		}
	}
	
	public static boolean isEmpty(Object[] object) {
		return object == null || object.length == 0;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (mInited && !isEmpty(mLetters)) {
			// Maps Y to a slot by truncation. On a 560 px bar, y = 100 gives 100/560*28 = 5, which
			// is "E". A Y just above the top, between -20 and 0, also truncates to 0 ("#").
			// Positions beyond either end skip the letter update, but the press and release
			// handling below still runs.
			final int n = (int) (event.getY() / getHeight() * mLetters.length);

			if (n < mLetters.length && n >= 0) {

				final String l = mLetters[n];
				setWork(l);
				// The list moves only if the letter has a starting row and either the first
				// visible row is less than ContactActivity.mLastFirstVisible or that value is
				// greater than the letter's row.
				if (mFirstIndexer.get(l) != null
						&& (mMoveList.list.getFirstVisiblePosition() < ContactActivity.mLastFirstVisible || ContactActivity.mLastFirstVisible > mFirstIndexer
								.get(l))) {
					if (mFirstIndexer.get(l) != null) {
						mMoveList.setPos(mFirstIndexer.get(l));
					}
					mHandler.post(mMoveList);
				}
			}
			// setWork has already queued a delayed run of mShowDialog. On DOWN the flag is set and
			// the overlay is shown at once. On UP the flag becomes false, so every pending run
			// hides it.
			switch (event.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				mShowDialog.setVisible(mShowHotwork);
				mHandler.post(mShowDialog);
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				mShowDialog.setVisible(false);
				mHandler.postDelayed(mShowDialog, BAR_SHOW_TIME);
				break;
			}
			MobclickAgent.onEvent(getContext(), "ch010");
			

		} else {
			return super.dispatchTouchEvent(event);
		}
		// Once initialized, every event is consumed here, and the analytics event fires for each
		// one, including every move.
		return true;
	}
	
	/**
	 * Shows the letter for a list position, for example when the list is scrolled. It clears the
	 * visible flag, so the next run of mShowDialog hides the overlay, then shows the layout
	 * directly when hints are enabled.
	 */
	public void positionToWork(int position) {
		
		if(mShowDialog != null) {
			mShowDialog.setVisible(false);
		}
		final String l = getKey(mFirstIndexer, position);
		if (Strings.notEmpty(l)) {
			setWork(l);
		}
		if (mShowHotwork) {
			mShowDialog.layout.setVisibility(View.VISIBLE);
		}

	}

	public void setShowcontact_hotwork_layout(boolean show) {
		mShowHotwork = show;
	}

	/**
	 * 列表滚动时显示提示层，停止后 BAR_SHOW_TIME 隐藏
	 */
	public void showWork(int scrollState) {
		if (mShowDialog == null) {
			return;
		}
		// Dropping queued runs first means an old delayed hide cannot fire in the middle of a new
		// scroll.
		mHandler.removeCallbacks(mShowDialog);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mShowDialog.setVisible(false);
			mHandler.postDelayed(mShowDialog, BAR_SHOW_TIME);
		} else {
			mShowDialog.setVisible(mShowHotwork);
			mHandler.post(mShowDialog);
		}
	}
	
	/**
	 * Returns the key whose starting row is the largest value not above pos, or "?" if none
	 * qualifies. For {"A":0,"B":5,"C":9} and pos 7 the result is "B". If two keys share a start,
	 * the one iterated later wins because of the >= test.
	 */
	public String getKey(Map<String, Integer> map, int pos) {
		String result = "?";
		int now = 0;
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Integer n = map.get(key);

			if (n <= pos) {
				if (n >= now) {
					result = key;
					now = n;
				}

			}

		}
		return result;
	}

	static class MoveListRunnable implements Runnable {
		int pos;
		final ListView list;

		public MoveListRunnable(ListView list) {
			this.list = list;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		@Override
		public void run() {
			int hc = list.getHeaderViewsCount();
			if (hc > 0) {
				// Adds the header count so a position counted from the first data row lands on the
				// matching row of the ListView.
				list.setSelectionFromTop(pos + hc, 0);
			} else {
				list.setSelectionFromTop(pos, 0);
			}

		}

	}

	static class ShowDialogRunnable implements Runnable {
		boolean visible;
		final LinearLayout layout;

		public ShowDialogRunnable(LinearLayout layout) {
			this.layout = layout;
		}

		public void setVisible(boolean vis) {
			visible = vis;
		}

		@Override
		public void run() {
			if (visible) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	/**
	 * Orders SortName entries by size, largest first.
	 */
	class ComparatorUser implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			SortName p1 = (SortName) object1;
			SortName p2 = (SortName) object2;
			return p2.size.compareTo(p1.size);
		}

	}
	class SortName {
		String key;
		Integer size;

	}
	
	/**
	 * Highlights the letter and fills the five second-level slots. A letter not found in mLetters
	 * leaves the highlight where it was. Keys are sorted by position count, and Collections.sort
	 * is stable, so ties keep map order. For {"Li":[3,4,7], "Liu":[10]} the slots read "Li",
	 * "Liu", "", "", "". The hide timer then restarts.
	 */
	void setWork(String l) {
		mEnglishCharTextView.setText(l);
		for (int i = 0; i < mLetters.length; i++) {
			if (mLetters[i] != null) {
				if (mLetters[i].equals(l)) {
					nowPosition = i;
					invalidate();
				}
			}
		}

		final HashMap<String, List<Integer>> hotwork = mSecondIndexer.get(l);
		final Iterator<String> iterator;
		final List<SortName> mSortNameList = new ArrayList<SortName>();
		if (hotwork != null) {
			iterator = hotwork.keySet().iterator();

			while (iterator.hasNext()) {
				final String second = iterator.next();
				final SortName mSortName = new SortName();
				final Integer size = hotwork.get(second).size();
				mSortName.key = second;
				mSortName.size = size;
				mSortNameList.add(mSortName);
			}
		}
		ComparatorUser cu = new ComparatorUser();
		Collections.sort(mSortNameList, cu);
		for (int i = 0; i < 5; i++) {
			String s = "";
			if (mSortNameList.size() > i) {
				s = mSortNameList.get(i).key;
			}
			mSecondTextViewList.get(i).setText(s);
		}
		mHandler.removeCallbacks(mShowDialog);
		mHandler.postDelayed(mShowDialog, BAR_SHOW_TIME);
		

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Restarting the hide timer keeps the overlay up while the user picks among the
		// second-level keys.
		mHandler.removeCallbacks(mShowDialog);
		mHandler.postDelayed(mShowDialog, BAR_SHOW_TIME);
		if (mEnglishCharTextView.getText() != null) {
			switch (id) {
			case R.id.contact_second_textView1:
				secondBarToListView(0);
				break;
			case R.id.contact_second_textView2:
				secondBarToListView(1);
				break;
			case R.id.contact_second_textView3:
				secondBarToListView(2);
				break;
			case R.id.contact_second_textView4:
				secondBarToListView(3);
				break;
			case R.id.contact_second_textView5:
				secondBarToListView(4);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Looks up the tapped key under the letter currently shown in the overlay and jumps to the
	 * first position stored for it. A blank slot finds no entry and does nothing.
	 */
	private void secondBarToListView(int current) {

		String letter = (String) mEnglishCharTextView.getText();
		String secondKey = mSecondTextViewList.get(current).getText().toString();

		if (secondKey != null && letter != null) {

			HashMap<String, List<Integer>> secondIndex = mSecondIndexer.get(letter);
			if (secondIndex != null) {
				List<Integer> positions = secondIndex.get(secondKey);
				if (positions != null) {
					int n = positions.get(0);
					mMoveList.setPos(n);
					mHandler.post(mMoveList);
				}
			}
		}

	}
}
