/*
 * Builds and posts one status-bar notification for a NotificationMessage, using the message text
 * as its body and the app name as its title. Tapping it opens Righteye with the message attached
 * as an extra. The context given to the constructor supplies the string resource, the intent and
 * the system service. A fixed notification ID means each new message replaces the one already
 * shown.
 */
package jp.evvolin.migime.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import jp.evvolin.migime.R;
import jp.evvolin.migime.Righteye;

/**
 * 端末内ステータスバーに通知を送るclass。<br>
 * 
 */
public class MyNotificationManager {
	/**
	 * トレイメニューに通知するプッシュ通知のNotificationId
	 */
	public final static int KEY_PUSH_NOTIFICATION = 1;

	private Context context;

	private NotificationManager mNotificationManager;

	public MyNotificationManager(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 端末のステータスバーにお知らせを表示する。<br>
	 * 
	 * @param notiMessage
	 */
	public void generateNotification(NotificationMessage notiMessage) {
		String text = notiMessage.getMessage();
		String title = context.getString(R.string.app_name);

		// ここのintentに遷移先のActivityの指定をする。
		Intent notificationIntent = new Intent(context, Righteye.class);
		// Uses the same extra key as GCMReceiver's local broadcast, so Righteye can read the
		// message the same way from either source.
		notificationIntent.putExtra(GCMReceiver.EXTRA_NOTIFICATION_MESSAGE,
				notiMessage);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP with
			// SINGLE_TOP reuses a running Righteye and delivers the intent to it instead of
			// stacking a new one.
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so a tap
		// always carries the latest message's extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		@SuppressWarnings("deprecation")
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setTicker(text);
		mBuilder.setOngoing(false);
		mBuilder.setContentText(text);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// Tapping the notification removes it from the status bar.
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.icon);
		// DEFAULT_ALL asks for the system's default sound, vibration and lights.
		mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
		mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
		mBuilder.setContentTitle(title);
		// 通知タップ時の遷移先を設定する。
		mBuilder.setAutoCancel(true).setSmallIcon(R.drawable.icon)
				.setContentIntent(contentIntent);

		// With ID 1, posting again updates the existing notification instead of adding a second
		// one.
		mNotificationManager.notify(KEY_PUSH_NOTIFICATION, mBuilder.build());
	}
}
