/*
 * Second guide page: uses the base class's swipe and close handling. A left swipe plays the
 * transition to the next page, and a right swipe plays the transition back to the first.
 */
package cc.freecall.ipcall.ui.guide;

import android.os.Bundle;

import cc.freecall.ipcall.R;

/**
 * 引导第二页
 */
public class GuideSecondActivity extends GuidePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.guide_second_activity);
	}

	@Override
	void onNextPage() {
		SkipAnimations.create().onGetLeftDialAnimations(this);
	}

	@Override
	void onPreviousPage() {
		SkipAnimations.create().onGetFirstAnimations(this);
	}
}
