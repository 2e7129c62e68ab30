/*
 * Logs in with an account and password: "req" sends "t" = "login", the account, the password, and
 * the locally stored own number as "caller". From "resp", a non-empty "num" becomes the stored
 * account, and also the own number if none is set yet. A non-empty "uid" stores the user id
 * together with the password sent for this login. Unlike the balance and business requests, these
 * values are saved whatever the status code.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.content.Context;

import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
	private String mLoginAccount = null;
	private String mLoginPassword = null;

	public LoginRequest(Context context, String account, String password) {
		super(context);
		mLoginAccount = account;
		mLoginPassword = password;
	}

	protected void onParseRequest(JSONObject jsonObjRoot) {
		Req req = new Req();
		req.setT("login");
		req.setAccount(mLoginAccount);
		req.setPwd(mLoginPassword);
		req.setCaller(AppPreference.getMyNum());

		try {
			jsonObjRoot.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("t", req.getT());
		jsonObject.put("account", req.getAccount());
		jsonObject.put("pwd", req.getPwd());
		jsonObject.put("caller", req.getCaller());

		return jsonObject;
	}

	protected void onParseResponse(JSONObject jsonObjRoot) {

		JSONObject obj = jsonObjRoot.optJSONObject("resp");
		if (obj != null && obj.length() > 0
				&& !("").equals(obj)) {
			String t = obj.optString("t");

			String num = obj.optString("num");
			if (!("").equals(num) && num != null && num.length() > 0) {
				AppPreference.putAccount(num);
				
				if(Strings.isEmpty(AppPreference.getMyNum())){
					AppPreference.putMyNum(num);
				}
			}

			String uid = obj.optString("uid");
			if (!("").equals(uid) && uid != null && uid.length() > 0) {
				// The password sent in the request is stored only when a uid comes back with it.
				AppPreference.putPassword(mLoginPassword);
				AppPreference.putUserId(uid);
			}
		}
	}
}
