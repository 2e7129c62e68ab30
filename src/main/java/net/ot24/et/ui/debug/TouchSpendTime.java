/*
 * Debug timer: listen adds an invisible 1x1 overlay window whose touch listener records when the
 * screen is pressed, and eventEnd reports the time since that press once. touchTime 0 means no
 * press is waiting, and unListen resets it along with removing the window.
 */
package net.ot24.et.ui.debug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import net.ot24.et.utils.D;
import net.ot24.et.utils.Runtimes;

/**
 * 调试用（拨 *6789 开始，*9876 停止）：量从按下屏幕到一个界面显示好（eventEnd）用了多少毫秒。
 * 开始后一个 1 像素的浮窗收到每次按下（ACTION_OUTSIDE）并记下时刻。
 */
public class TouchSpendTime {
	private static TouchSpendTime instance;
	private View watcher;
	private long touchTime = 0;

	public static synchronized TouchSpendTime get() {
		if (instance == null) {
			instance = new TouchSpendTime();
		}
		return instance;
	}

	public void listen() {
		if (watcher != null) {
			return;
		}
		Context context = Runtimes.getContext();
		watcher = new View(context);
		watcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed; with FLAG_WATCH_OUTSIDE_TOUCH,
				// presses elsewhere arrive as ACTION_OUTSIDE and each overwrites the time.
				touchTime = System.currentTimeMillis();
				return false;
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(watcher, params);
	}

	public void unListen() {
		if (watcher != null) {
			((WindowManager) Runtimes.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(watcher);
			watcher = null;
			touchTime = 0;
		}
	}

	/**
	 * 提示从上次按下到此刻的毫秒数，每次按下只报一次；没有 listen() 或还没按下时什么也不做
	 */
	public void eventEnd(String event) {
		if (watcher == null || touchTime == 0) {
			return;
		}
		String spend = event + " " + (System.currentTimeMillis() - touchTime) + "ms";
		// Zeroing here makes a later eventEnd without a new press do nothing; a press at t and
		// eventEnd at t+350 shows "name 350ms".
		touchTime = 0;
		D.i(spend);
		Toast.makeText(Runtimes.getContext(), spend, Toast.LENGTH_SHORT).show();
	}
}
