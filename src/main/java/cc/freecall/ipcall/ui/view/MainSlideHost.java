/*
 * A TabHost that, when the opening animation is switched on, slides the newly selected tab's
 * content in from the side it is moving toward. getTabCount reads the count from the tab widget.
 */
package cc.freecall.ipcall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 主界面（main_activity）的 TabHost，打开动画时切换的内容从切换方向滑入
 */
public class MainSlideHost extends TabHost {

	boolean mOpenAnimation = false;

	public MainSlideHost(Context context) {
		super(context);
	}

	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean open) {
		mOpenAnimation = open;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		int last = getCurrentTab();
		super.setCurrentTab(index);
		// Before any tab is shown, last is -1, so the first selection never animates. Selecting
		// the tab that is already current, or a tab with no content view, is skipped as well.
		if (mOpenAnimation && last >= 0 && last != index && getCurrentView() != null) {
			// A from-X of 1 starts the view one full width to the right when moving to a higher
			// index, and -1 starts it from the left for a lower index. For example, going from tab
			// 0 to tab 2 slides in from the right over 300 ms.
			Animation slide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, index > last ? 1f : -1f,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			slide.setDuration(300);
			getCurrentView().startAnimation(slide);
		}
	}
}
