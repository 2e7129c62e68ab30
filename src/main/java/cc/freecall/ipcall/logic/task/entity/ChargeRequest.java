/*
 * Submits a recharge using a serial number and a password: "req" holds "t" = "charge", "num" and
 * "pwd". Nothing from the "resp" block is stored, so success or failure shows only in the status
 * and reason parsed by the base class.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRequest extends BaseRequest {
	// 充值的序列号
	private String mSerialNumber = null;
	// 充值密码
	private String mPwdNumber = null;

	/**
	 * A null value leaves its key out of the request, because JSONObject.put with null removes the
	 * key.
	 */
	public ChargeRequest(Context context, String serialNumber, String pwdNumber) {
		super(context);
		mSerialNumber = serialNumber;
		mPwdNumber = pwdNumber;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("charge");
		req.setNum(mSerialNumber);
		req.setPwd(mPwdNumber);

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("num", req.getNum());
		jsonObject.put("pwd", req.getPwd());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {
		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null
				&& obj.length() > 0 && !("").equals(obj)) {
			String t = obj.optString("t");
		}
	}
}
