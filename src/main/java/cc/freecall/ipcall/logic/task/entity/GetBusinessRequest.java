/*
 * Fetches business settings with "t" = "getbusiness" and "m" = "1". When the status is
 * NORMAL_STATUS, the reply's "m" and "s" strings from "resp" are saved via putM and putS; any
 * other status saves nothing.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import cc.freecall.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBusinessRequest extends BaseRequest {

	public GetBusinessRequest(Context context) {
		super(context);
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("getbusiness");
		// GetVipRequest sends the same "t" with "m" = "2" and stores its reply in a different
		// preference.
		req.setM("1");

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

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {

		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		int resultCode = getResuleCode();
		if (resultCode == NORMAL_STATUS) {
			if (obj != null
					&& obj.length() > 0 && !("").equals(obj)) {
				String t = obj.optString("t");

				String m = obj.optString("m");
				if(m!=null){
					AppPreference.putM(m);
				}
				
				String s = obj.optString("s");
				// An absent "s" reads as an empty string and still overwrites the stored value.
				if(s!=null){
					AppPreference.putS(s);
				}
			}
		}
	}
}
