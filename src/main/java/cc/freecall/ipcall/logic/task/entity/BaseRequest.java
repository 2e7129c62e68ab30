/*
 * Base for every JSON request to the service: post builds a root object with a "ctx" block of
 * device and account data, lets the subclass add its "req" block, sends it through HttpManager and
 * parses the reply. Reply parsing reads the shared "ctx" block first (status, reason, update
 * notice, mver, money text, vip) and stores some of it in AppPreference. It then hands the whole
 * root to the subclass and broadcasts a refresh intent. Result code and reason stay on the
 * instance for the caller to read after post returns, and a listener is attached only while post
 * runs.
 */
package cc.freecall.ipcall.logic.task.entity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.entity.Ctx;
import cc.freecall.ipcall.ui.view.MsgNotifyActivity;
import cc.freecall.ipcall.util.HttpManager;
import cc.freecall.ipcall.util.LogUtil;
import cc.freecall.ipcall.util.NetworkFailException;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	private final Context mContext;

	public static final int NORMAL_STATUS = 0; // 正常状态
	public static final int NEED_INPUT_NUM_STATUS = 1; // 需要输入电话号码
	public static final int ACCOUNT_EXCEPTION_STATUS = 2;// 帐号异常
	public static final int OTHER_ERR_STATUS = 3;// 其他错
	public static final int UPDATE_FORCE = 4;// 强制更新
	public static final int NETWORK_EXCEPTION = 100;

	/**
	 * Starts at NETWORK_EXCEPTION and changes only when a reply's "ctx" block is parsed or a
	 * failure is recorded, so a reply without "ctx" still reads as a network error.
	 */
	private int mResultCode = NETWORK_EXCEPTION;
	private String mReason = null;
	/**
	 * Set only for the duration of post, so notifyListener does nothing at other times.
	 */
	private RequestListener mListener = null;

	public BaseRequest(Context context) {
		mContext = context;
	}

	public interface RequestListener {
		void onRequestProcessInfo(String msg);
	}

	/**
	 * Returns true when the exchange ends without a NetworkFailException, even if the server
	 * reported an error code, so callers must also check getResuleCode. An IllegalStateException
	 * from an empty request or reply is not caught and reaches the caller, though finally still
	 * clears the listener.
	 */
	public boolean post(RequestListener listener) {
		boolean success = false;
		registerRequestListener(listener);
		try {
			tryPost();
			success = true;
		} catch (NetworkFailException e) {
			setResult(NETWORK_EXCEPTION);
			setReason(mContext.getString(R.string.network_exception));
		} finally {
			unRegisterRequestListener();
		}
		return success;
	}

	/**
	 * * 具体的处理部分
	 * 
	 * @throws NetworkFailException
	 */
	private void tryPost() throws NetworkFailException {

		final String request = createRequest();

		// An empty request or reply throws IllegalStateException instead of being recorded as a
		// network failure, so post does not return false in these cases.
		if (request == null || request.length() <= 0) {
			throw new IllegalStateException("createRequest fail");
		}
		String response = postAndGetResponse(request);

		if (response == null || response.length() <= 0) {
			throw new IllegalStateException("postAndGetResponse fail");
		}
		LogUtil.w("--------yyyyyyyyyyy-----------");
		LogUtil.w("--------1111111-----------");
		parseResponse(response);

	}

	/**
	 * 操作省略了，上层直接调用
	 * 
	 * @param jsonObjRoot
	 * 
	 */

	protected abstract void onParseRequest(JSONObject jsonObjRoot);

	protected abstract void onParseResponse(JSONObject jsonObjRoot);

	/**
	 * JSON errors while building become an unchecked IllegalStateException, which escapes post.
	 */
	private String createRequest() {
		String requestString = null;
		try {
			requestString = tryCreateRequest();
		} catch (JSONException e) {
			throw new IllegalStateException();
		}
		return requestString;
	}

	private String tryCreateRequest() throws JSONException {
		JSONObject jsonObjRoot = new JSONObject();
		/* 请求第一部分ctx封装 */
		Ctx ctx = new Ctx();
		ctx.setVer(AppPreference.getVersion());
		ctx.setOs("android");
		ctx.setUid(AppPreference.getUserId());
		ctx.setPwd(AppPreference.getPassword());

		ctx.setPhone(AppPreference.getPhoneModel());
		ctx.setImei(AppPreference.getImei());
		ctx.setImsi(AppPreference.getImsi());
		ctx.setChan(AppPreference.getChannel());
		ctx.setMver(AppPreference.getMver());
		// A fresh serial is drawn for each request.
		ctx.setSerial("" + generateSerial());

		// The "ctx" block is put before onParseRequest runs, so the subclass adds its "req" key
		// beside an already filled root.
		jsonObjRoot.put("ctx", setCtxValue(ctx));

		onParseRequest(jsonObjRoot);

		return jsonObjRoot.toString();
	}

	/**
	 * Shuffles the digits 0 to 9 with a Fisher–Yates pass and reads the first six as a decimal
	 * number, so the six digits are distinct. For example, a shuffled array starting 0,3,7,1,9,2
	 * gives 37192. A leading zero yields a five-digit value, and the largest result is 987654.
	 */
	private int generateSerial() {
		int[] a = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

		Random rand = new Random();
		for (int i = 10; i > 1; i--) {
			int index = rand.nextInt(i);
			int tmp = a[index];
			a[index] = a[i - 1];
			a[i - 1] = tmp;
		}

		int result = 0;
		for (int i = 0; i < 6; i++)
			result = result * 10 + a[i];

		return result;
	}

	private Object setCtxValue(Ctx ctx) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ver", ctx.getVer());
		jsonObject.put("os", ctx.getOs());
		jsonObject.put("uid", ctx.getUid());
		jsonObject.put("pwd", ctx.getPwd());

		jsonObject.put("phone", ctx.getPhone());
		jsonObject.put("imei", ctx.getImei());
		jsonObject.put("imsi", ctx.getImsi());
		jsonObject.put("chan", ctx.getChan());

		jsonObject.put("mver", ctx.getMver());
		jsonObject.put("serial", ctx.getSerial());

		return jsonObject;
	}

	private String postAndGetResponse(String request)
			throws NetworkFailException {
		return HttpManager.postAndGetResponse(request);
	}

	/*
	 * 对response进行解析
	 */
	private void parseResponse(String response) {
		// A reply that is not valid JSON records NETWORK_EXCEPTION with the fixed reason "Network
		// Fail" and skips both the subclass hook and the refresh broadcast.
		try {
			tryParseResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			setResult(NETWORK_EXCEPTION);
			setReason("Network Fail");
		}
	}

	private void tryParseResponse(String result) throws JSONException {
		JSONObject jsonObjRoot = new JSONObject(result);

		JSONObject jsonObj = jsonObjRoot.optJSONObject("ctx");
		String reason;
		if (jsonObj != null && jsonObj.length() > 0
				&& !("").equals(jsonObj)) {
			// A missing "err" reads as 0, which is NORMAL_STATUS, so a "ctx" block without it
			// counts as success.
			int err = jsonObj.optInt("err");
			setResult(err);
			reason = jsonObj.optString("reason");
			// An empty reason leaves any earlier reason in place.
			if (reason != null && reason.length() > 0
					&& !("").equals(reason)) {
				setReason(reason);
			}

			// 获得更新信息,格式为"说明|地址"
			String updateMsg = jsonObj.optString("url");
			if (updateMsg != null && updateMsg.length() > 0
					&& !("").equals(updateMsg)) {
				String prefVersionMsg;
				String prefUpdateUrl;

				// Example: "v2 notes|addr" stores "v2 notes" as the version message and everything
				// after the first bar as the URL. Text without a bar stores neither, and either
				// half is skipped when it is empty.
				int urlIndex = updateMsg.indexOf("|");
				if (urlIndex >= 0) {
					prefVersionMsg = updateMsg.substring(0, urlIndex);
					if (prefVersionMsg.length() > 0) {
						AppPreference.putNewVersionMsg(prefVersionMsg);
					}

					int urlStart = urlIndex + 1;
					prefUpdateUrl = updateMsg.substring(urlStart, updateMsg
							.length());
					if (prefUpdateUrl.length() > 0) {
						AppPreference.putNewVersionUrl(prefUpdateUrl);
					}
				}

			}

			int localmver = AppPreference.getMver();
			int mver = jsonObj.optInt("mver");
			// The stored mver only moves upward; a lower or missing value (read as 0) leaves it
			// unchanged.
			if (mver > localmver) {
				AppPreference.putMver(mver);
			}

			String money;
			money = jsonObj.optString("msg");
			boolean needShowMoneyNew = false;

			// A non-empty "msg" is stored through setPrefer as the money preference.
			if (money != null && money.length() > 0
					&& !("").equals(money)) {
				setPrefer(money);
				needShowMoneyNew = true;
			}

			String vip = jsonObj.optString("vip");
			// vip is stored from every reply that has a "ctx" block, as an empty string when the
			// key is absent.
			if (vip != null) {
				AppPreference.putVip(vip);
			}

		}
		// Runs whether or not "ctx" was present and after the base values are stored, so
		// subclasses can rely on getResuleCode set above.
		onParseResponse(jsonObjRoot);

		// 只要收到回复就发送余额刷新广播
		final Intent intent = new Intent("cc.freecall.ipcall.xml.resolve");
		intent.putExtra("msg", "balance");
		// Sent for every reply that parsed as JSON, with extra "msg" set to "balance".
		mContext.sendBroadcast(intent);
	}

	/**
	 * Posts a notification that opens MsgNotifyActivity with the given text, using the application
	 * context from AppPreference. R.string.app_name serves as both the pending-intent request code
	 * and the notification id, so each new message replaces the previous one. Auto-cancel removes
	 * it when tapped.
	 */
	void showMsgNotification(String msg) {
		Context aapContext = AppPreference.getContext();
		final Intent notificationIntent = new Intent(aapContext,
				MsgNotifyActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("msg", msg);
		final PendingIntent contentIntent = PendingIntent.getActivity(
				aapContext, R.string.app_name, notificationIntent, 0);

		String title = aapContext.getString(R.string.msg_notify_title);

		Notification notification = new Notification.Builder(aapContext)
				.setSmallIcon(R.drawable.icon).setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(msg).setContentIntent(contentIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		final NotificationManager nm = (NotificationManager) aapContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(R.string.app_name, notification);
	}

	private void setResult(int resultCode) {
		mResultCode = resultCode;
	}

	private void setReason(String reason) {
		mReason = reason;
	}

	public int getResuleCode() {
		return mResultCode;
	}

	public String getReason() {
		return mReason;
	}

	private void registerRequestListener(RequestListener listener) {
		// Clears any previous listener first, so a request holds at most one.
		unRegisterRequestListener();
		mListener = listener;
	}

	private void unRegisterRequestListener() {
		mListener = null;
	}

	/**
	 * Lets subclasses report progress; messages sent outside post are dropped because the listener
	 * is null then.
	 */
	protected void notifyListener(String msg) {
		if (mListener != null) {
			mListener.onRequestProcessInfo(msg);
		}
	}

	private void setPrefer(String money) {
		AppPreference.putMoneySaveSecret(money);
	}

}
