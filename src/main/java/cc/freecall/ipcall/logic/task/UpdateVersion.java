package cc.freecall.ipcall.logic.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.util.BaseDialog;

/**
 * Forced update: when the server answers 4, shows a dialog that can't be cancelled; its OK button
 * opens the new version's address in the browser.
 */
public class UpdateVersion {

	private Context mContext;

	public UpdateVersion(Context context) {
		this.mContext = context;
	}

	public void handleForceUpdate(String msg) {
		new BaseDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.new_version_hint))
				.setMessage(msg)
				.setYesListener(mContext.getString(R.string.upgrade_version),
						new BaseDialog.YesListener() {
							@Override
							public void doYes() {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse(AppPreference.getNewVersionUrl()));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}).setNoCancel(true).show().setCancelable(false);
	}

}
