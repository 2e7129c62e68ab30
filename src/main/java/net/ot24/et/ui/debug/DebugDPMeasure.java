/*
 * Debug overlay: a full-width view added straight to the window manager over other windows;
 * touches move it vertically, and its label shows the distance from the top in dp. The single
 * instance keeps the view, so showing twice does nothing, and unListen removes it.
 */
package net.ot24.et.ui.debug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.ot24.et.R;
import net.ot24.et.utils.Runtimes;

/**
 * 调试用的量尺（拨 *5555 显示，*6666 关掉）：一条浮在最上层、可上下拖动的线，标出它离屏幕顶端多少 dp
 */
public class DebugDPMeasure {
	private static DebugDPMeasure instance;
	private View toolView;

	public static synchronized DebugDPMeasure get() {
		if (instance == null) {
			instance = new DebugDPMeasure();
		}
		return instance;
	}

	public void showDpMeasureTools() {
		if (toolView != null) {
			return;
		}
		final Context context = Runtimes.getContext();
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		toolView = LayoutInflater.from(context).inflate(R.layout.et_measuretool, null);
		final TextView lineView = (TextView) toolView.findViewById(R.id.lineView);
		// FLAG_NOT_FOCUSABLE leaves key input to the window underneath, while touches still reach
		// the view for dragging.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		// For example, with density 3.0 a touch at raw y 480 px sets y to 480 and shows 160dp;
		// adding 0.5 rounds to the nearest dp.
		final float density = context.getResources().getDisplayMetrics().density;
		lineView.setText("0dp");
		toolView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				params.y = (int) event.getRawY();
				lineView.setText((int) (params.y / density + 0.5f) + "dp");
				windowManager.updateViewLayout(toolView, params);
				return true;
			}
		});
		windowManager.addView(toolView, params);
	}

	public void unListen() {
		if (toolView != null) {
			((WindowManager) Runtimes.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(toolView);
			toolView = null;
		}
	}
}
