package cc.freecall.ipcall.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all last the same time, whatever duration the caller asks for
 * (ui.MainActivity puts it into its ViewPager to set the page slide speed).
 */
public class SpeedScroller extends Scroller {

	/** 每次滑动的时长(毫秒) */
	static final int DURATION = 400;

	public SpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
