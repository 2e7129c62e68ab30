/*
 * Requests a call between two numbers: "req" carries "t" = "call" with the caller and called
 * numbers given to the constructor. The "resp" block is read but nothing from it is stored, so the
 * outcome shows only through the base class's result code and reason.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequest extends BaseRequest {

	private String mCalledNumber = null;
	private String mCallerNumber = null;

	/**
	 * The called number comes before the caller in the argument order.
	 */
	public CallRequest(Context context, String calledNumber, String callerNumber) {
		super(context);
		mCalledNumber = calledNumber;
		mCallerNumber = callerNumber;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("call");
		req.setCaller(mCallerNumber);
		req.setCalled(mCalledNumber);

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("caller", req.getCaller());
		jsonObject.put("called", req.getCalled());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {
		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null && obj.length() > 0
				&& !("").equals(obj)) {
			String t = obj.optString("t");
		}
	}
}
