/*
 * Receives this app's NOTIFY broadcast carrying a JSON string, drops any message whose stamp has
 * already been seen, and routes the rest by the "t" field to a handler that posts a status-bar
 * notification through NotificationUtil. The stamp set is static, so every receiver instance
 * shares it for the life of the process. Each handler reads its fields from the same JSONObject
 * and chooses the Intent the notification opens: a VIEW of a URL for upgrade, or MainActivity with
 * a "what" extra for balance and charge messages.
 */
package cc.freecall.ipcall.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.util.Base64;
import cc.freecall.ipcall.util.Strings;

import java.util.HashSet;
import java.util.Set;

import net.ot24.et.ui.notification.NotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastListener extends BroadcastReceiver {

	/**
	 * Alphabet passed to the project's Base64 constructor in notifyPush, so a pushed icon must be
	 * encoded with this same character order.
	 */
	static final String ICON_BASE64_TABLE = "56jKLMNOPDEFstABCu01789!.dVWXYZhivwefgQRSTUabcxyzGHIJklmnopqr234";
	/**
	 * Stamps already handled. The set is static, so it survives across broadcasts, and onReceive
	 * clears it once it grows past 100 entries.
	 */
	static Set<String> stamps = new HashSet<String>();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String packagename = context.getPackageName();
		
		// Only the action built from this app's package name plus ".NOTIFY" is handled. For
		// example, package a.b expects "a.b.NOTIFY". Any other action returns with no effect.
		if ((packagename + ".NOTIFY").equals(action)) { 
			String jstr = intent.getStringExtra("JSONObjectString");
			
			if(Strings.notEmpty(jstr)) { 
				try {
                    JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(jstr);
                        // The raw JSON is shown as a toast before the stamp check, so duplicates
                        // are still displayed even though they are not dispatched.
                        Toast.makeText(context, "" + jstr, Toast.LENGTH_SHORT).show();
						// 重复的 stamp 只处理一次
						if (jsonobject.has("stamp")) {
							String stamp = jsonobject.getString("stamp");
							// A repeated stamp returns here, before the type switch, so none of
							// the handlers run for it.
							if (stamps.contains(stamp)) {
								return;
							} else {
								// With 101 stamps stored, the next new stamp empties the set and
								// becomes its only entry. After that, stamps seen earlier are
								// accepted again.
								if (stamps.size() > 100) {
									stamps.clear();
								}
								stamps.add(stamp);
							}
						}
						// A message without "t" is dropped after its stamp is recorded. The type
						// match ignores case, and an unknown type does nothing.
						if (jsonobject.has("t")) {
							String t = jsonobject.getString("t");
							
							if ("call".equalsIgnoreCase(t) || "answer".equalsIgnoreCase(t)) {
								
								/*
								 * 呼叫请求，不处理。
								 */
								
							} else if ("prefer".equalsIgnoreCase(t)) {
								
								/*
								 * 用户的话费信息。
								 */
								
								preferPush(context, jsonobject);
								
							} else if ("upgrade".equalsIgnoreCase(t)) {
								
								/*
								 * 协议升级。
								 */
								
								upgradePush(context, jsonobject);
								
							} else if ("notify".equalsIgnoreCase(t)) {
								
								/*
								 * 显示通知栏通知。
								 */
								
								notifyPush(context, jsonobject);
								
							} else if ("welcome".equalsIgnoreCase(t)) {
								
								/*
								 * 显示欢迎页面。
								 * 现在没有实现这个功能。
								 */
								
							} else if ("smspay".equalsIgnoreCase(t)) {
								
								/*
								 * 短信支付，不处理。
								 */
								
							} else if ("msg".equalsIgnoreCase(t)) {
								
								/*
								 * 消息，不处理。
								 */
								
							} else if ("activity.prefer".equalsIgnoreCase(t)) {
								
								/*
								 * 优惠活动的回复信息
								 */
								preferPush(context, jsonobject);
								
							} else if ("activity.pay".equalsIgnoreCase(t)) {
								
								/*
								 * 充值活动的回复信息
								 */
								chargePush(context, jsonobject);
							}
							
						}
					} catch (JSONException ee) {
					}
				} catch (Exception e) {
					// Only non-JSON failures from the handlers reach this catch. A JSONException
					// from parsing or from a missing required field is swallowed silently by the
					// inner catch.
					e.printStackTrace();
				}
			}
		}
	}

	private void parseMessage(Context context, JSONObject jsonobject) throws JSONException {
	}

	/** 读取短信支付参数，目前不做处理。 */
	private void smspayPush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		// 从服务器获取的操作。
		String action = jsonobject.getString("action");
		if (Strings.equals("1", action)) {
		}
			
		// 从服务器获取的记录id
		String order = jsonobject.getString("order");
			
		// Every field here is read with getString or getJSONArray, which throw JSONException when
		// the key is absent, so the payload must carry all of them.
		String safe = jsonobject.getString("safe");
			
		// 从服务器获取的检查信息。
		JSONArray check = jsonobject.getJSONArray("check");
		for(int i = 0; i < check.length(); ++i) {
			String checkparam = check.getString(i);
		}
			
		// 充值信息的标题；充值信息的内容；
		String title = jsonobject.getString("title");
		String body = jsonobject.getString("body");
			
		// 上行短信的号码与内容；
		JSONArray mt_num = jsonobject.getJSONArray("mt_num");
		JSONArray mt_msg = jsonobject.getJSONArray("mt_msg");
			
		JSONArray sms = jsonobject.getJSONArray("sms");
		// Each sms element must be an object with both num and msg keys, otherwise getJSONObject
		// or getString throws.
		for(int i = 0; i < sms.length(); ++i) {
			JSONObject smsparam = sms.getJSONObject(i);
			String num = smsparam.getString("num");
			String msg = smsparam.getString("msg");
		}
	}

	/** 显示欢迎页面 */
	private void welcomePush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		String url = jsonobject.getString("url");
	}

	/**
	 * 通知栏：
	 * 弹出普通消息。
	 */
	private void notifyPush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		// Title and body are required. If either is missing, the exception ends this handler and
		// onReceive swallows it, so no notification is shown.
		String title = jsonobject.getString("title");
		String body = jsonobject.getString("body");
		log("\n通知栏：\ntitle:" + title + "\nbody:" + body);
		Intent intent = new Intent();
		intent.putExtra("from", "push_notify");
		
		// The decoded bytes, not the Bitmap, go to showNotification. The Bitmap only confirms that
		// the bytes form a decodable image, so an undecodable icon skips this branch.
		if(jsonobject.has("icon")) { // 显示指定图标
			String icon = jsonobject.getString("icon");
			Base64 icon_base64 = new Base64(ICON_BASE64_TABLE);
			byte[] bs = icon_base64.decode(icon.toCharArray());
			if(bs != null && bs.length > 0) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				if(bitmap != null) {
					log("\n有icon");
					NotificationUtil.getInstance(context).showNotification(bs, title, body, "secondMsg", intent);		
				}
			}
		}
		// Runs whether or not the icon branch above posted a notification.
		NotificationUtil.getInstance(context).showNotification(title, body, false, intent);		
	}
	
	/**
	 * 通知栏：
	 * 弹出网址，升级协议了。
	 */
	private void upgradePush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		String title = jsonobject.getString("title");
		String url = jsonobject.getString("url");
		// Title, url and v are all required.
		String v = jsonobject.getString("v");
		log("\n通知栏：\ntitle:" + title + "\nurl:" + url + "\nv:" + v);
		Uri uri = Uri.parse(url);
		Intent it = new Intent(
				"android.intent.action.VIEW", uri);
		// The version string v is shown as the notification text, and tapping the notification
		// opens the URL with ACTION_VIEW.
		NotificationUtil.getInstance(context).showNotification(title, v, false, it);		
	}
	
	/**
	 * 通知栏：
	 * 显示话费变化中。
	 */
	private void preferPush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		// Both fields are optional here and default to empty, unlike in notifyPush, where they are
		// required.
		String title = "";
		String body = "";
		
		if(jsonobject.has("title")) {
			title = jsonobject.getString("title");
		}
		if(jsonobject.has("body")) {
			body = jsonobject.getString("body");
		}
		
		log("\n通知栏：" + title);
		Intent intent = new Intent(context, MainActivity.class);
		// The "what" extra is "balance" here and "charge" in chargePush. This extra is the only
		// difference between the two handlers.
		intent.putExtra("what", "balance");
		
		// A notification is posted only if title or body is non-empty, so a message with neither
		// field produces nothing.
		if (Strings.notEmpty(body) || Strings.notEmpty(title)) {
			NotificationUtil.getInstance(context).showNotification(title, body, false, intent);		
		}
	}

	/**
	 * 通知栏：
	 * 提示充值。
	 */
	private void chargePush(Context context, JSONObject jsonobject) throws JSONException, Exception {
		String title = "";
		String body = "";
		
		if(jsonobject.has("title")) {
			title = jsonobject.getString("title");
		}
		if(jsonobject.has("body")) {
			body = jsonobject.getString("body");
		}
		
		log("\n通知栏：" + title);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("what", "charge");
		
		if (Strings.notEmpty(body) || Strings.notEmpty(title)) {
			NotificationUtil.getInstance(context).showNotification(title, body, false, intent);		
		}
	}
	
	@SuppressWarnings("unused")
	private void answerPush(Context context, JSONObject jsonobject) throws JSONException, Exception {
	}
	
	@SuppressWarnings("unused")
	private void callPush(Context context, JSONObject jsonobject) throws JSONException, Exception {
	}

	
	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private void log(String string) {
	}

	/**
	 * Returns the top activity's class name only when the foremost task's base activity belongs to
	 * this app. Otherwise it returns null.
	 */
	private String getTopActivityClassName(Context context){
        String topActivityClassName=null ;
        ActivityManager activityManager =(ActivityManager) (context .getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
        ActivityManager.RunningTaskInfo taskInfo=activityManager.getRunningTasks( 1 ).get( 0 ) ;
        String packageName=taskInfo.baseActivity.getPackageName()  ;
        if(packageName.equals(context.getPackageName())){
            topActivityClassName=taskInfo.topActivity.getClassName()  ;
         }
        return topActivityClassName;
    }
	
}
