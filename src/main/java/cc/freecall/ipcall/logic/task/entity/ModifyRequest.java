/*
 * Changes the password: "req" carries "t" = "modify" with the old and new passwords as "old" and
 * "new". The "resp" values are read but not stored, so the saved password is not updated here;
 * callers go by the status code and reason.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyRequest extends BaseRequest {

	private String mOldPassword = null;
	private String mNewPassword = null;

	/**
	 * The old password comes first, then the new one.
	 */
	public ModifyRequest(Context context,String oldPassword,String newPassword) {
		super(context);
		mOldPassword=oldPassword;
		mNewPassword=newPassword;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("modify");
		req.setOldPwd(mOldPassword);
		req.setNewPwd(mNewPassword);

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("old", req.getOldPwd());
		jsonObject.put("new", req.getNewPwd());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {
		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null && obj.length() > 0
				&& !("").equals(obj)) {
			String t = obj.optString("t");

			String s = obj.optString("s");
		}
	}
}
