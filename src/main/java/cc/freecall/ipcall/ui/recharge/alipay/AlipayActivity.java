/*
 * Alipay recharge screen. The user picks an amount from a string array, and the choice is shown in
 * the amount row. The OK button builds an order string from the stored user id and that amount and
 * passes it to MobileSecurePayer. A dialog then shows the success text or the failure text,
 * depending on what pay returned.
 */
package cc.freecall.ipcall.ui.recharge.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.util.BaseDialog;

import com.alipay.android.app.MobileSecurePayer;

/**
 * 支付宝充值：选择金额，经安全支付插件付款，并提示付款结果
 */
public class AlipayActivity extends Activity {
	/**
	 * Amounts offered by the picker. The dialog's item index maps straight into this array.
	 */
	String[] mAmounts;
	/**
	 * The selected amount. It changes only through setAmount, so it always matches the text shown
	 * in mAmountText.
	 */
	String mAmount;
	TextView mAmountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alipay_charge_layout);
		Button back = (Button) findViewById(R.id.alipay_charge_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView style = (TextView) findViewById(R.id.alipay_charge_spinner_style_text);
		style.setText(getString(R.string.charge_alipay));
		mAmounts = getResources().getStringArray(R.array.select_pay_moeny);
		mAmountText = (TextView) findViewById(R.id.alipay_charge_spinner_amount_text);
		// Preselects the first amount, so pay has a value even if the picker is never opened. An
		// empty array would throw here.
		setAmount(0);
		findViewById(R.id.alipay_charge_spinner_amount_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAmount();
			}
		});
		Button ok = (Button) findViewById(R.id.alipay_charge_ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	void setAmount(int which) {
		mAmount = mAmounts[which];
		mAmountText.setText(mAmount);
	}

	void chooseAmount() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.choose_pay_money))
				.setItems(mAmounts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setAmount(which);
					}
				}).show();
	}

	void pay() {
		// With user id 1001 and amount "50", for example, the order is uid=1001&amount=50. The
		// amount is used exactly as the array's string holds it.
		String order = "uid=" + AppPreference.getUserId() + "&amount=" + mAmount;
		// Called on the UI thread. The returned boolean alone selects the dialog message: true
		// shows charge_success_msg, false shows alipay_remote_call_failed.
		boolean paid = new MobileSecurePayer().pay(this, order);
		new BaseDialog.Builder(this)
				.setTitle(getString(R.string.alipay_charge_title))
				.setMessage(getString(paid ? R.string.charge_success_msg : R.string.alipay_remote_call_failed))
				.setYesListener(getString(R.string.ok), new BaseDialog.YesListener() {
					@Override
					public void doYes() {
					}
				}).setNoCancel(true).show();
	}
}
