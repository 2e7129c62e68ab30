/*
 * Sends a "setbusiness" request with "m" = "1" and the given value as "s", matching the "m" and
 * "s" fields that GetBusinessRequest reads back. Nothing from the reply is stored, so the local
 * value saved by putS is not changed here.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBusinessRequest extends BaseRequest {
	private String mS;

	public SetBusinessRequest(Context context, String s) {
		super(context);
		mS = s;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("setbusiness");
		req.setM("1");
		req.setS(mS);

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("m", req.getM());
		jsonObject.put("s", req.getS());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {
		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null && obj.length() > 0
				&& !("").equals(obj)) {
			String t=obj.optString("t");
		}
	}
}
