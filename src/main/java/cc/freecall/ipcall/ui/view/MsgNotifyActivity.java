/*
 * Shows the msg extra of its starting intent as the whole screen, in a plain TextView under the
 * msg_notify_title title. A missing extra leaves the text empty.
 */
package cc.freecall.ipcall.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cc.freecall.ipcall.R;

/**
 * 点击BaseRequest发出的消息通知后打开，显示通知带来的msg。
 */
public class MsgNotifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.msg_notify_title);
		TextView msgView = new TextView(this);
		msgView.setText(getIntent().getStringExtra("msg"));
		setContentView(msgView);
	}
}
