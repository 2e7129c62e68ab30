/*
 * First guide page: loads its layout through the shared guide setup. A left swipe plays the
 * transition to the second page, and a right swipe does nothing.
 */
package cc.freecall.ipcall.ui.guide;

import android.os.Bundle;

import cc.freecall.ipcall.R;

/**
 * 引导第一页
 */
public class GuideFirstActivity extends GuidePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.guide_first_activity);
	}

	@Override
	void onNextPage() {
		SkipAnimations.create().onGetSecondAnimations(this);
	}

	@Override
	void onPreviousPage() {
	}
}
