/*
 * Shows a notification when this broadcast arrives. It first removes the notification posted under
 * the push key, then builds a new one whose text comes from the "string_1" extra and whose tap
 * opens Righteye. The new notification is posted under a fixed id, so a later alarm replaces the
 * earlier one.
 */
package jp.evvolin.migime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import jp.evvolin.migime.services.MyNotificationManager;

public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("AlarmReciever", "AlarmReciever");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Clears the push notification so it is not shown alongside this alarm's notice.
	    notificationManager.cancel(MyNotificationManager.KEY_PUSH_NOTIFICATION);

	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	    Intent notificationIntentClass = new Intent(context, Righteye.class);
	    notificationIntentClass.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    notificationIntentClass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    // 遷移先のActivityを呼び出すPendingIntentの生成
	    PendingIntent pendingIntent = PendingIntent.getActivity(context,0,notificationIntentClass,PendingIntent.FLAG_UPDATE_CURRENT);

	    // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse and update one
	    // PendingIntent instead of adding another.
	    mBuilder.setContentIntent(pendingIntent);
	    
	    // If the alarm intent lacks "string_1", this is null and the notification shows only the
	    // app-name title.
	    String content = intent.getStringExtra("string_1");

	    mBuilder.setTicker(content);
	    // Not ongoing, so the user can swipe it away, and auto-cancel removes it once tapped.
	    mBuilder.setOngoing(false);
	    mBuilder.setContentText(content);
	    mBuilder.setContentTitle(context.getString(R.string.app_name));
	    mBuilder.setPriority(Notification.PRIORITY_HIGH);
	    mBuilder.setAutoCancel(true);
	    mBuilder.setSmallIcon(R.drawable.icon);
	    mBuilder.setDefaults(Notification.DEFAULT_ALL);
	    // Stamps the notice with the moment the alarm fired.
	    mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());

	    // IDが同じだと後勝ちになる
	    notificationManager.notify(100, mBuilder.build());
	}

}
