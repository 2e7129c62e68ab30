/*
 * Registers a phone number: "req" sends "t" = "register" with the number as "name". A non-empty
 * "uid" in "resp" stores the number as the account, the uid as user id, and the number as own
 * number if none is set. A non-empty "pwd" from the server is stored as the password. Neither
 * check looks at the status code.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {
	// 手机号
	private String mRegisterNumber = null;

	public RegisterRequest(Context context, String registernumber) {
		super(context);
		mRegisterNumber = registernumber;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {

		Req req = new Req();
		req.setT("register");
		req.setName(mRegisterNumber);

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("name", req.getName());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {

		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null && obj.length() > 0
				&& !("").equals(obj)) {
			String t = obj.optString("t");

			String uid = obj.optString("uid");
			if (uid != null && uid.length() > 0 && !("").equals(uid)) {
				AppPreference.putAccount(mRegisterNumber);
				AppPreference.putUserId(uid);
				if(Strings.isEmpty(AppPreference.getMyNum())){
					AppPreference.putMyNum(mRegisterNumber);
				}
			}

			// The password is checked separately from the uid, so a reply carrying only one of
			// them stores just that part.
			String pwd = obj.optString("pwd");
			if (pwd != null && pwd.length() > 0
					&& !("").equals(pwd)) {
				AppPreference.putPassword(pwd);
			}
		}

	}
}
