/*
 * Posts status bar notifications through the NotificationManager with the application context,
 * which getInstance refreshes on every call. Both kinds share NOTIFY_ID and one builder that sets
 * icon, ticker, title, text and the tap intent. The plain kind is posted without a tag so each
 * replaces the last; the icon kind is posted under its tag.
 */
package net.ot24.et.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.ot24.et.R;

/**
 * 状态栏通知：点通知打开给出的 Intent。新的普通通知替换旧的；带图标的通知另按 tag 存放，
 * 不替换普通通知。
 */
public class NotificationUtil {
	static final int NOTIFY_ID = 1;
	private static NotificationUtil instance;
	private Context context;

	/**
	 * 用给出的 context 所属应用的 context 发通知
	 */
	public static synchronized NotificationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationUtil();
		}
		// Keeping the application context instead of the caller's avoids holding an Activity in
		// this long-lived instance.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * @param ongoing true 时通知常驻，点开后不消失
	 */
	public void showNotification(String title, String msg, boolean ongoing, Intent intent) {
		// Ongoing notifications stay after a tap; others are removed when tapped.
		Notification.Builder builder = builder(title, msg, intent).setOngoing(ongoing).setAutoCancel(!ongoing);
		notificationManager().notify(NOTIFY_ID, builder.getNotification());
	}

	/**
	 * 以 icon（图片的字节）为图标，布局 et_notification
	 */
	public void showNotification(byte[] icon, String title, String msg, String tag, Intent intent) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.et_notification);
		// icon must be non-null image bytes; decoding runs on the calling thread.
		views.setImageViewBitmap(R.id.notify_imageLog, BitmapFactory.decodeByteArray(icon, 0, icon.length));
		views.setTextViewText(R.id.notify_name, title);
		views.setTextViewText(R.id.notify_msg, msg);
		// The custom view shows the local hour and minute at posting, such as 09:05.
		views.setTextViewText(R.id.notify_time, new SimpleDateFormat("HH:mm").format(new Date()));
		Notification.Builder builder = builder(title, msg, intent).setContent(views).setAutoCancel(true);
		notificationManager().notify(tag, NOTIFY_ID, builder.getNotification());
	}

	private Notification.Builder builder(String title, String msg, Intent intent) {
		// An app with no icon set (0) falls back to a platform chat icon, because a notification
		// needs a small icon.
		int icon = context.getApplicationInfo().icon;
		// Request code 0 with FLAG_UPDATE_CURRENT means intents that match as filters share one
		// PendingIntent, so the newest extras replace earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(msg)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
