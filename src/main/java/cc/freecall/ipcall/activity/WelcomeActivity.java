/*
 * Splash screen that shows its layout for one second and then opens either MainActivity or the
 * guide screen. The choice rests only on the static AccountIsFirst.isIdNotNull flag, which init
 * sets from the stored user id and account before the delayed jump reads it. On the first launch,
 * while the "shortcut" setting is still 0, it broadcasts a request for a home-screen shortcut.
 * onStop then stores 1 so later launches skip that request. A pending jump is dropped if the
 * activity is destroyed first.
 */
package cc.freecall.ipcall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.application.Settings;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.guide.GuideFirstActivity;
import cc.freecall.ipcall.ui.login.AccountIsFirst;

import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @Description 启动页
 * 
 */
public class WelcomeActivity extends Activity {

	// 设置启动图显示的时间
	private static final long SPLAY_LENGHT = 1000;
	// Posts the jump; onDestroy removes it, so Back on the splash opens nothing.
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.welcome_activity);
		init();
		startupJump();
		genShortCut();
		/**判断是否首次打开应用*/
		isFirstBoot();
	}

	private void init() {
		/**
		 * 如果userid或account有一个不为空则表示已登录
		 */
		initIdAndAccount();
	}

	/**
	 * 用户id和账户的初始化和逻辑判断
	 */
	private void initIdAndAccount() {
		String id = AppPreference.getUserId();
		// Either a non-null, non-empty user id or a non-empty account marks the user as logged in.
		// The flag is only ever set to true here, so a true value left earlier in the same process
		// stays true.
		if (id != null && id.length() != 0 && !"".equals(id)) {
			AccountIsFirst.isIdNotNull = true;
		}
		id = AppPreference.getAccount();
		if (id != null && id.length() != 0 && !"".equals(id)) {
			AccountIsFirst.isIdNotNull = true;
		}
	}

	/**
	 * 启动跳转到下一个界面
	 */
	private void startupJump() {
		/**
		 * 延迟后跳转到下一个界面
		 */
		handler.postDelayed(new Runnable() {
			public void run() {
				// This runs on the main thread about 1000 ms after onCreate, by which time init
				// has already run.
				checkAccountIsExists();
			}
		}, SPLAY_LENGHT);
	}

	/**
	 * 判断是否以前登录过
	 */
	private void checkAccountIsExists() {
		boolean isAccountExists = AccountIsFirst.isIdNotNull;
		/**
		 * 如果第一次进入则跳转到引导页面，否则跳转到MainActivity
		 */
		if (isAccountExists) {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing the splash means Back from the next screen leaves the app instead of
			// returning here.
			this.finish();
		} else {
			Intent intent = new Intent(WelcomeActivity.this, GuideFirstActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 
	 * @Function genShortCut
	 * @Description 
	 *              在桌面生成一个本程序的快捷方式。
	 */
	void genShortCut() {
		Context appContext = getApplicationContext();
		// The value read here is 0 until onStop writes 1, so the shortcut is requested only on the
		// first launch that reaches onStop.
		int isFirst = Settings.getInt("shortcut", 0);
		if (isFirst == 0) {
			Intent intent = new Intent();
			intent.setClass(appContext, WelcomeActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The launcher's install-shortcut broadcast, with "duplicate" false, asks for a
			// shortcut that reopens this activity as a MAIN/LAUNCHER entry with the app name and
			// icon.
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(appContext,
					R.drawable.icon);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcutintent);
		}
	}

	/**
	 * 判断是否第一次启动
	 */
	public void isFirstBoot() {
		// This runs after the jump is scheduled and has no effect on which screen opens.
		if (AppPreference.isFirstBoot()) {
			AppPreference.finishFirstBoot(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message on this handler, including the
		// delayed jump.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// On the first launch onStop runs when the activity finishes after the jump, so the flag
		// becomes 1 and genShortCut does nothing on later launches.
		Settings.putInt("shortcut", 1);
		super.onStop();
	}
}
