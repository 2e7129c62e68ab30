/*
 * Debug screen over the LogDebug buffer, with a button per log type plus an all button and a clear
 * button. shownType holds the current filter, which clear and incoming logs both use. The activity
 * is LogDebug's listener while alive and unregisters in onDestroy.
 */
package net.ot24.et.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.ot24.et.R;
import net.ot24.et.log.LogDebug;

/**
 * 调试界面（拨 *8888 打开）：按类型显示 LogDebug 的日志，可清空；新日志随到随显示
 */
public class DebugActivity extends Activity implements LogDebug.LogListener {
	private TextView logView;
	private ScrollView scrollView;
	private LogDebug.LogType shownType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.et_activity_debug);
		logView = (TextView) findViewById(R.id.debug_log);
		scrollView = (ScrollView) findViewById(R.id.debug_scrollView);
		LinearLayout buttons = (LinearLayout) findViewById(R.id.debug_LinearLayout_buttons);
		addButton(buttons, getString(R.string.debug_all), null);
		for (LogDebug.LogType type : LogDebug.LogType.values()) {
			addButton(buttons, type.name(), type);
		}
		Button clear = new Button(this);
		clear.setText(R.string.debug_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDebug.clearLog(shownType);
				show(shownType);
			}
		});
		buttons.addView(clear);
		show(null);
		LogDebug.setListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener stops LogDebug from calling back into a destroyed activity.
		LogDebug.setListener(null);
		super.onDestroy();
	}

	/**
	 * type 为 null 时是全部日志
	 */
	private void addButton(LinearLayout buttons, String text, final LogDebug.LogType type) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(type);
			}
		});
		buttons.addView(button);
	}

	private void show(LogDebug.LogType type) {
		shownType = type;
		logView.setText(LogDebug.getLog(type));
		// Posting the scroll lets the TextView lay out the new text first, so fullScroll reaches
		// the real bottom.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void addlog(final LogDebug.LogType type, String log) {
		// addlog may come from any thread, so the redraw runs on the UI thread; it refreshes only
		// when showing all logs or the arriving type, and re-reads the whole text instead of
		// appending.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shownType == null || shownType == type) {
					show(shownType);
				}
			}
		});
	}
}
