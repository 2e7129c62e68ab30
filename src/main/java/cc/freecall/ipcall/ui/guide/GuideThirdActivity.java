/*
 * Last guide page: the into button and a left swipe both open registration, and the login button
 * opens login. A right swipe plays the transition back. The page never finishes itself; it stays
 * beneath the screens it starts until the inherited close broadcast ends it.
 */
package cc.freecall.ipcall.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;

/**
 * 引导最后一页：进入注册或登录；本页留在其后，登录或注册成功时关闭
 */
public class GuideThirdActivity extends GuidePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.guide_third_activity);
		findViewById(R.id.into).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideThirdActivity.this, RegisterManuActivity.class));
			}
		});
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideThirdActivity.this, LoginsActivity.class));
			}
		});
	}

	@Override
	void onNextPage() {
		// Opens the same screen as the into button, but with a plain startActivity and no
		// SkipAnimations transition.
		startActivity(new Intent(this, RegisterManuActivity.class));
	}

	@Override
	void onPreviousPage() {
		SkipAnimations.create().onGetRightDialAnimations(this);
	}
}
