/*
 * Reports a failure reason given by the server in an error_tip dialog. Its only button is OK,
 * whose listener does nothing, and setNoCancel(true) is passed to the builder.
 */
package cc.freecall.ipcall.ui.view;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.util.BaseDialog;

public class HandleDialog {

	/**
	 * 请求失败：显示服务器给出的原因
	 */
	public static void handleFailResult(Context context, String reason) {
		new BaseDialog.Builder(context)
				.setTitle(context.getString(R.string.error_tip))
				.setMessage(reason)
				.setYesListener(context.getString(R.string.ok), new BaseDialog.YesListener() {
					@Override
					public void doYes() {
					}
				})
				.setNoCancel(true)
				.show();
	}
}
