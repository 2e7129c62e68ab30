/*
 * Sends a "getpwd" request carrying the number given to the constructor as "num". The "resp" block
 * is read but nothing is stored, so callers rely on the status code and reason from the base
 * class.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordRequest extends BaseRequest {

	private String mCaller = null;

	public GetPasswordRequest(Context context, String caller) {
		super(context);
		mCaller = caller;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {

		Req req = new Req();
		req.setT("getpwd");
		req.setNum(mCaller);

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
