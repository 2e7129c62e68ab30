/*
 * Shows and changes a two-state account option on the server, with the "open" and "close" radio
 * buttons standing for the stored values "1" and "0". On creation it draws the locally cached
 * message and state. If no login is needed, it then fetches the server's setting behind a
 * cancellable spinner, and a successful fetch caches the reply and redraws the text, tip and
 * buttons. Pressing OK reads the radio group into mChoice and sends it with SetBusinessTask, and
 * only a "true" reply stores the new value locally. Both tasks answer "unexist" by offering
 * registration and "update" by passing the reason to UpdateVersion.
 */
package cc.freecall.ipcall.activity;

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
import cc.freecall.ipcall.provider.GetBusinessTask;
import cc.freecall.ipcall.provider.SetBusinessTask;
import cc.freecall.ipcall.provider.UpdateVersion;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.LoginUtils;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

public class ShowNumberActivity extends StatisticsActivity {
	private ProgressDialog mGetBusinessProgressDlg;// 获取业务配置过程对话框
	private GetBusinessTask mGetBusinessTask;// 获取业务配置任务
	private TextView mMsgView;
	private ProgressDialog mSetBusinessProgressDlg;// 设置业务配置过程对话框
	private SetBusinessTask mSetBusinessTask;// 设置业务配置任务
	/**
	 * Read once when the activity is constructed and kept when no radio button is checked, so the
	 * send step then runs only if this stored value is already "1" or "0".
	 */
	String mChoice = AppPreference.getS();// 默认的业务配置结果
	/**
	 * Cached text and state are drawn before the fetch so the screen is filled while the request
	 * runs; the fetch callback redraws them from the new values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_number_activity);
		initMsgView();
		getBusinessHandle();
		initButton();
		checkBusinessHandle();
	}

	/**
	 * 处理获取业务配置的任务
	 */
	private void getBusinessHandle() {
		// Without a login no fetch is made and only cached values are shown; login is asked for
		// later, when OK is pressed.
		if (!LoginUtils.needsLogin(this)) {
			mGetBusinessProgressDlg = new ProgressDialog(this);
			mGetBusinessProgressDlg
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mGetBusinessProgressDlg.setMessage(getString(R.string.get_seting));
			// Cancelling the spinner, for example with the back key, also stops the fetch through
			// cancelGetBusinessTask.
			mGetBusinessProgressDlg.setCancelable(true);
			mGetBusinessProgressDlg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancelGetBusinessTask();
						}
					});
			mGetBusinessProgressDlg.show();
			mGetBusinessTask = new GetBusinessTask(this)
					.execute(new GetBusinessTask.GetBusinessTaskListener() {
						// Every branch dismisses the spinner; option selects the outcome and
						// reason carries its payload: the data to cache on "true", a dialog title
						// on "unexist", and the update data on "update".
						public void onGetBusinessFinish(String option,
								String reason) {
							// 如果获取业务配置成功
							if (option.equals("true")) {
								mGetBusinessProgressDlg.dismiss();

								// The reply is cached before the message, tip and radio buttons
								// are rebuilt from AppPreference.
								AppPreference.putSm(reason);
								initMsgView();
								checkBusinessHandle();
								initButton();

							} else if (option.equals("unexist")) {
								mGetBusinessProgressDlg.dismiss();
								new BaseDialog.Builder(ShowNumberActivity.this)
										.setTitle(reason)
										.setMessage(
												getString(R.string.whether_register))
										.setYesListener(
												getString(R.string.regist),
												new BaseDialog.YesListener() {

													@Override
													public void doYes() {
														// Registration replaces this screen, while the
														// cancel button only closes the dialog because its
														// listener is null.
														Intent intent = new Intent(
																ShowNumberActivity.this,
																RegisterManuActivity.class);
														startActivity(intent);
														ShowNumberActivity.this
																.finish();
													}
												})
										.setCancelListener(
												getString(R.string.cancel),
												null).show();
							}else if(option.equals("update")){
								mGetBusinessProgressDlg.dismiss();
								new UpdateVersion(ShowNumberActivity.this).handleForceUpdate(reason);
							} else {
								mGetBusinessProgressDlg.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 初始化短信息显示
	 */
	protected void initMsgView() {
		String NewBusinessMsg = AppPreference.getM();
		// Falls back to the built-in text when the cached message is empty.
		if (Strings.isEmpty(NewBusinessMsg)) {
			NewBusinessMsg = getString(R.string.business_text_info);
		}
			mMsgView = (TextView) findViewById(R.id.show_number_open_info);
			mMsgView.setText(NewBusinessMsg);

	}

	/**
	 * 初始化返回和确定按键
	 */
	private void initButton() {
		Button back = (Button) findViewById(R.id.show_number_back);
		backHandle(back);
		Button ok = (Button) findViewById(R.id.show_number_btn_open);
		RadioButton open = (RadioButton) findViewById(R.id.open);
		RadioButton close = (RadioButton) findViewById(R.id.close);

		// Only "1" and "0" set the buttons; any other stored value leaves the radio group as the
		// layout or the user's last tap left it.
		String s = AppPreference.getS();
		if (s.equals("1")) {
			open.setChecked(true);
			close.setChecked(false);
		} else if (s.equals("0")) {
			open.setChecked(false);
			close.setChecked(true);
		}

		// initButton runs again after each successful fetch or set, and setOnClickListener
		// replaces the earlier listener instead of adding one.
		buttonListener(ok);
	}

	/**
	 * 后退的响应
	 * 
	 * @param back
	 */
	private void backHandle(Button back) {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 为确定按钮设置事件监听
	 */
	private void buttonListener(Button ok) {
		// 点击“确定”按键
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getBusinessListener();
			}
		});

	}

	private void getBusinessListener() {
		// Sending requires a login, so a logged-out user is sent to log in and nothing is sent.
		if (LoginUtils.needsLogin(ShowNumberActivity.this)) {
			LoginUtils.login(ShowNumberActivity.this);
		} else {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.menu);
			RadioButton open = (RadioButton) findViewById(R.id.open);
			RadioButton close = (RadioButton) findViewById(R.id.close);
			// getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither
			// id, so mChoice keeps its previous value.
			int buttonId = radioGroup.getCheckedRadioButtonId();
			// 当选择开启时
			if (buttonId == open.getId())
				mChoice = "1";
			// 当选择关闭是
			else if (buttonId == close.getId())
				mChoice = "0";
			// Only a "1" or "0" choice starts the spinner and the set request; any other value
			// makes OK do nothing.
			if ((Strings.equals(mChoice, "1")) || (Strings.equals(mChoice, "0"))) {
				mSetBusinessProgressDlg = new ProgressDialog(
						ShowNumberActivity.this);
				mSetBusinessProgressDlg
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mSetBusinessProgressDlg.setMessage(getString(R.string.seting));
				mSetBusinessProgressDlg.setCancelable(true);
				mSetBusinessProgressDlg
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								cancelSetBusinessTask();
							}
						});
				// The spinner is shown before the task starts so that cancelling it can reach the
				// task created in setBusinessHandle.
				mSetBusinessProgressDlg.show();
				setBusinessHandle();
			}
		}
	}

	/**
	 * 处理设置设置配置的任务
	 */
	private void setBusinessHandle() {
		mSetBusinessTask = new SetBusinessTask(this).execute(mChoice,
				new SetBusinessTask.SetBusinessTaskListener() {
					// 业务配置完成
					public void onSetBusinessFinish(String option, String reason) {
						// Success is the only branch that writes mChoice to AppPreference, so a
						// failed set leaves the stored state and tip unchanged; the server's
						// reason is then shown in a dialog.
						if (option.equals("true")) {
							mSetBusinessProgressDlg.dismiss();
							AppPreference.putS(mChoice);
							initMsgView();
							checkBusinessHandle();
							initButton();
							new BaseDialog.Builder(ShowNumberActivity.this)
									.setTitle(
											getString(R.string.wrong))
									.setMessage(reason)
									.setYesListener(getString(R.string.ok),
											null).show();
						} else if (option.equals("unexist")) {
							mSetBusinessProgressDlg.dismiss();
							new BaseDialog.Builder(ShowNumberActivity.this)
									.setTitle(
											reason)
									.setMessage(
											getString(R.string.whether_register))
									.setYesListener(
											getString(R.string.regist),
											new BaseDialog.YesListener() {

												@Override
												public void doYes() {
													Intent intent = new Intent(
															ShowNumberActivity.this,
															RegisterManuActivity.class);
													startActivity(intent);
													ShowNumberActivity.this
															.finish();
												}
											})
									.setCancelListener(
											getString(R.string.cancel), null)
									.show();
						}else if(option.equals("update")){
							mSetBusinessProgressDlg.dismiss();
							System.out.println("update reason: "+reason);
							new UpdateVersion(ShowNumberActivity.this).handleForceUpdate(reason);
							
						}
						else {
							// Any other reply leaves local state alone and shows the reason as a
							// long toast.
							mSetBusinessProgressDlg.dismiss();
							Toast.makeText(ShowNumberActivity.this, reason,
									Toast.LENGTH_LONG).show();

						}
					}
				});
	}

	private void cancelGetBusinessTask() {
		// Only a task that is still running is cancelled, and the reference is cleared afterwards
		// so a second cancel does nothing.
		if (mGetBusinessTask != null
				&& mGetBusinessTask.getStatus() == UserTask.Status.RUNNING) {
			mGetBusinessTask.cancel(true);
			mGetBusinessTask = null;
		}
	}

	/**
	 * 关闭设置显号任务
	 * 
	 * @Title: cancelSetBusinessTask
	 * @return: void
	 */
	private void cancelSetBusinessTask() {
		if (mSetBusinessTask != null
				&& mSetBusinessTask.getStatus() == UserTask.Status.RUNNING) {
			mSetBusinessTask.cancel(true);
			mSetBusinessTask = null;
		}
	}

	/**
	 * 当前显号业务的状态提示
	 * 
	 * @return:void
	 */
	private void checkBusinessHandle() {
		TextView shower = (TextView) findViewById(R.id.show_number_tip);
		String s = AppPreference.getS();
		String view = null;
		// Maps the stored value to one of three tip texts; for example "0" gives the close text,
		// and any other value gives the not-set text.
		if (s.equals("1")) {
			view = getString(R.string.business_open_set);

		} else if (s.equals("0")) {
			view = getString(R.string.business_close_set);
		} else {
			view = getString(R.string.business_no_set);
		}
		shower.setText(getString(R.string.business_text_show_tip) + " " + view);
	}
}
