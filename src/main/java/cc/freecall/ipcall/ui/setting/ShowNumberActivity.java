/*
 * Lets the user turn a server-side setting on ("1") or off ("0") and shows its current state. On
 * create it draws the cached message, tip and radio state, then, if logged in, fetches the current
 * setting with GetBusinessTask behind a cancellable spinner and redraws on success. The ok button
 * reads the radio group into mChoice and sends it with SetBusinessTask. A successful reply stores
 * mChoice through AppPreference.putS and redraws. Both tasks answer with an option string: "true",
 * "unexist" (offers registration), "update" (forced update through UpdateVersion) or anything
 * else. onDestroy cancels whichever task is still running.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.GetBusinessTask;
import cc.freecall.ipcall.logic.task.SetBusinessTask;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.LoginUtils;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

public class ShowNumberActivity extends Activity {
	/**
	 * Starts as the cached AppPreference.getS() value and is overwritten only when a radio button
	 * is checked; it is both the value sent and the value saved on success.
	 */
	String mChoice = AppPreference.getS();
	private ProgressDialog mGetBusinessProgressDlg;
	private ProgressDialog mSetBusinessProgressDlg;
	private TextView mMsgView;
	private SetBusinessTask mSetBusinessTask;
	private GetBusinessTask mGetBusinessTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_number_activity);
		// Cached values are drawn before the fetch starts, so the screen is filled while it runs;
		// the fetch's success callback redraws the same views.
		initMsgView();
		getBusinessHandle();
		initButton();
		checkBusinessHandle();
	}
	/**
	 * Fetches the current setting, but only when LoginUtils.needsLogin returns false. Cancelling the
	 * spinner cancels the running fetch.
	 */
	private void getBusinessHandle() {
		if (!LoginUtils.needsLogin(this)) {
				mGetBusinessProgressDlg = new ProgressDialog(this);
				mGetBusinessProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mGetBusinessProgressDlg.setCanceledOnTouchOutside(false);
				mGetBusinessProgressDlg.setMessage(getString(R.string.get_seting));
				mGetBusinessProgressDlg.setCancelable(true);
				mGetBusinessProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelGetBusinessTask();
					}
				});
				mGetBusinessProgressDlg.show();
				// The task is kept in a field so the spinner's cancel listener and onDestroy can
				// stop it.
				mGetBusinessTask = new GetBusinessTask(ShowNumberActivity.this).execute(new GetBusinessTask.GetBusinessTaskListener() {
					@Override
					public void onGetBusinessFinish(String option, String reason) {
						// The listener calls equals on option, so it relies on a non-null option;
						// on "true", reason carries the text stored through AppPreference.putSm.
						if (option.equals("true")) {
							cancelProgress();
							AppPreference.putSm(reason);
							initMsgView();
							checkBusinessHandle();
							initButton();
						} else if(option.equals("unexist")){
							cancelProgress();
							new BaseDialog.Builder(ShowNumberActivity.this)
							.setTitle(reason)
							.setMessage(getString(R.string.whether_register))
							.setYesListener(getString(R.string.regist), new BaseDialog.YesListener() {
								@Override
								public void doYes() {
									Intent intent = new Intent(ShowNumberActivity.this, RegisterManuActivity.class);
									startActivity(intent);
									finish();
								}
							})
							.setCancelListener(getString(R.string.cancel), null)
							.show();
						} else if (option.equals("update")) {
							cancelProgress();
							new UpdateVersion(ShowNumberActivity.this).handleForceUpdate(reason);
						} else {
							cancelProgress();
						}
					}
				});
		}
	}
	/**
	 * Falls back to R.string.business_text_info when the stored text is empty; it runs again after
	 * a successful fetch or set.
	 */
	protected void initMsgView() {
		String NewBusinessMsg = AppPreference.getM();
		if(Strings.isEmpty(NewBusinessMsg)){
			NewBusinessMsg = getString(R.string.business_text_info);
		}
		mMsgView = (TextView) findViewById(R.id.show_number_open_info);
		mMsgView.setText(NewBusinessMsg);
	}
	private void initButton() {
		Button back = (Button) findViewById(R.id.show_number_back);
		backHandle(back);
		Button ok = (Button) findViewById(R.id.show_number_btn_open);
		RadioButton open = (RadioButton) findViewById(R.id.open);
		RadioButton close = (RadioButton) findViewById(R.id.close);
		// A cached value other than "1" or "0" leaves both radio buttons in their current state;
		// setOnClickListener replaces earlier listeners, so calling initButton again does not
		// stack handlers.
		String s  = AppPreference.getS();
		if (s.equals("1")) {
			open.setChecked(true);
			close.setChecked(false);
		}else if(s.equals("0")) {
			open.setChecked(false);
			close.setChecked(true);
		}
		buttonListener(ok);
	}
	private void backHandle(Button back) {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void buttonListener(Button ok) {
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBusinessListener();
			}
		});
	}
	private void getBusinessListener() {
		// When login is needed, LoginUtils.login is called and nothing is sent.
		if (LoginUtils.needsLogin(this)) {
			LoginUtils.login(this);
		} else {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.menu);  
			RadioButton open = (RadioButton) findViewById(R.id.open);
			RadioButton close = (RadioButton) findViewById(R.id.close);
			// getCheckedRadioButtonId returns -1 when nothing is checked; mChoice then keeps its
			// earlier value, for example a cached "1" is sent again.
			int buttonId = radioGroup.getCheckedRadioButtonId();
			if (buttonId == open.getId()) {
				mChoice = "1";
			} else if (buttonId == close.getId()) {
				mChoice = "0";
			}
			// Only "1" or "0" is sent; for example, with nothing checked and an empty cached
			// value, no spinner appears and no request is made.
			if (Strings.equals(mChoice, "1") || Strings.equals(mChoice, "0")) {
				mSetBusinessProgressDlg = new ProgressDialog(this);
				mSetBusinessProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mSetBusinessProgressDlg.setCanceledOnTouchOutside(false);
				mSetBusinessProgressDlg.setMessage(getString(R.string.seting));
				mSetBusinessProgressDlg.setCancelable(true);
				mSetBusinessProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelSetBusinessTask();
					}
				});
				mSetBusinessProgressDlg.show();
				setBusinessHandle();
			}
		}
	}
	private void setBusinessHandle() {
		mSetBusinessTask = new SetBusinessTask(ShowNumberActivity.this).execute(mChoice, new SetBusinessTask.SetBusinessTaskListener() {
			@Override
			public void onSetBusinessFinish(String option, String reason) {
				// The choice is saved before redrawing because checkBusinessHandle and initButton
				// read it back through AppPreference.getS(); reason is then shown in a dialog with
				// only the ok button.
				if (option.equals("true")) {
					mSetBusinessProgressDlg.dismiss();
					AppPreference.putS(mChoice);	
					initMsgView();
					checkBusinessHandle();
					initButton();
					new BaseDialog.Builder(ShowNumberActivity.this)
					.setTitle(getString(R.string.wrong))
					.setMessage(reason)
					.setYesListener(getString(R.string.ok), null)
					.setNoCancel(true)
					.show();
				} else if(option.equals("unexist")){
					mSetBusinessProgressDlg.dismiss();
					new BaseDialog.Builder(ShowNumberActivity.this)
					.setTitle(reason)
					.setMessage(getString(R.string.whether_register))
					.setYesListener(getString(R.string.regist), new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							Intent intent = new Intent(ShowNumberActivity.this, RegisterManuActivity.class);
							startActivity(intent);
							finish();
						}
					})
					.setCancelListener(getString(R.string.cancel), null)
					.show();
				} else if (option.equals("update")) {
					// Both spinners are closed here; cancelProgress only ever handles the fetch
					// spinner.
					mSetBusinessProgressDlg.dismiss();
					cancelProgress();
					System.out.println("update reason: " + reason);
				new UpdateVersion(ShowNumberActivity.this).handleForceUpdate(reason);
				} else {
					// An unrecognised option shows reason as a long toast.
					mSetBusinessProgressDlg.dismiss();
					cancelProgress();
					Toast.makeText(ShowNumberActivity.this, reason, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	private void cancelGetBusinessTask() {
		// Only a task in RUNNING state is cancelled and cleared; a finished task stays referenced.
		if (mGetBusinessTask != null && mGetBusinessTask.getStatus() == UserTask.Status.RUNNING) {
			mGetBusinessTask.cancel(true);
			mGetBusinessTask = null;
		}
	}
	private void cancelSetBusinessTask() {
		if (mSetBusinessTask != null && mSetBusinessTask.getStatus() == UserTask.Status.RUNNING) {
			mSetBusinessTask.cancel(true);
			mSetBusinessTask = null;
		}
	}
	private void cancelProgress() {
		// Does nothing if the fetch spinner was never created (login needed at create) or the
		// activity is finishing.
		if (!isFinishing() && mGetBusinessProgressDlg != null) {
			mGetBusinessProgressDlg.dismiss();
		}
	}
	private void checkBusinessHandle() {
		// The tip joins business_text_show_tip with the open, close or not-set string, chosen by
		// the cached "1", "0" or anything else.
		TextView shower = (TextView) findViewById(R.id.show_number_tip);
		String s  = AppPreference.getS();
		if (s.equals("1")) {
			shower.setText(getString(R.string.business_text_show_tip) + " " + getString(R.string.business_open_set));
		}else if(s.equals("0")) {
			shower.setText(getString(R.string.business_text_show_tip) + " " + getString(R.string.business_close_set));
		}else{
			shower.setText(getString(R.string.business_text_show_tip) + " " + getString(R.string.business_no_set));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops whichever fetch or set task is still running when the screen goes away.
		cancelGetBusinessTask();
		cancelSetBusinessTask();
		cancelProgress();
	}
}
