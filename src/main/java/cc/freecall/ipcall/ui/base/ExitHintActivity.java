/*
 * Base activity that catches a back press and asks for confirmation before exiting. Confirming
 * finishes the activity and ends the whole process.
 */
package cc.freecall.ipcall.ui.base;

import android.app.Activity;
import android.view.KeyEvent;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.ui.util.BaseDialog.YesListener;

public class ExitHintActivity extends Activity {

	BaseDialog mBaseDialog;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A null event is passed to super, and a repeat count of 0 keeps a held key from stacking
		// dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event != null)
				&& (event.getRepeatCount() == 0)) {

			mBaseDialog = new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.common_exit_title))
					.setMessage(getResources().getString(R.string.common_exit_msg))
					.setYesListener(new YesListener() {

						public void doYes() {
							ExitHintActivity.this.finish();

							// System.exit ends the whole process, not just this activity.
							System.exit(0);
						}

					}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
