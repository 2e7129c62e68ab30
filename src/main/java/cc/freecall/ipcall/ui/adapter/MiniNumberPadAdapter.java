/*
 * Edits the number in a TextView from the dial pad keys, matched by view id. onClick appends one
 * character or deletes the last one, and onLongClick handles the delete and 0 keys.
 */
package cc.freecall.ipcall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.freecall.ipcall.R;

/**
 * 拨号盘按键：数字、*、# 追加到号码，删除键删去最后一位；长按删除键清空，长按 0 输入 +
 */
public class MiniNumberPadAdapter implements View.OnClickListener, View.OnLongClickListener {

	Context mContext;
	TextView mDigits;

	public MiniNumberPadAdapter(Context context, TextView digits) {
		mContext = context;
		mDigits = digits;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_0:
			mDigits.append("0");
			break;
		case R.id.num_1:
			mDigits.append("1");
			break;
		case R.id.num_2:
			mDigits.append("2");
			break;
		case R.id.num_3:
			mDigits.append("3");
			break;
		case R.id.num_4:
			mDigits.append("4");
			break;
		case R.id.num_5:
			mDigits.append("5");
			break;
		case R.id.num_6:
			mDigits.append("6");
			break;
		case R.id.num_7:
			mDigits.append("7");
			break;
		case R.id.num_8:
			mDigits.append("8");
			break;
		case R.id.num_9:
			mDigits.append("9");
			break;
		case R.id.num_star:
			mDigits.append("*");
			break;
		case R.id.num_jing:
			mDigits.append("#");
			break;
		case R.id.num_delete:
			CharSequence digits = mDigits.getText();
			if (digits.length() > 0) {
				// Deleting from "135" leaves "13"; empty text is left as it is.
				mDigits.setText(digits.subSequence(0, digits.length() - 1));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.num_delete:
			// Returning true consumes the long press, so the key's click does not also fire.
			mDigits.setText("");
			return true;
		case R.id.num_0:
			mDigits.append("+");
			return true;
		default:
			// Other keys don't consume the long press and get only their normal click.
			return false;
		}
	}
}
