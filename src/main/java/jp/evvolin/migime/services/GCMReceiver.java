/*
 * Handles two broadcast actions from the GCM service and ignores the rest apart from a log line.
 * For a registration result, a non-empty ID is saved through MyPreferenceManager and sent on as a
 * local broadcast. For an incoming message, a non-empty "message" extra is wrapped in a
 * NotificationMessage, shown as a status-bar notification and sent on as a local broadcast, all
 * while a wake lock is held. The local broadcast manager sits in a static field that each
 * onReceive sets first, so both send methods depend on onReceive having run in this process.
 */
package jp.evvolin.migime.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

public class GCMReceiver extends BroadcastReceiver {
	public final static String EXTRA_NOTIFICATION_MESSAGE = "jp.evvolin.soft.gcm.message";

	/** Notification受信のAction */
	public final static String ACTION_GCM_RECEIVE_MESSAGE = "jp.evvolin.soft.gcm.receive";

	/** 端末登録ID(GCMアプリの一意ID)取得時のAction */
	public final static String ACTION_GCM_REGISTERATION = "jp.evvolin.soft.gcm.register";

	/** 端末登録IDの値を格納するExtra名 */
	public final static String EXTRA_GCM_REGISTERATION = "jp.evvolin.soft.gcm.data";

	private static final String TAG = "GCMReceiver";

	// BroadcastReceiver.onReceiveは極力処理をせずに終わらせないと、”Process" 6110 has died”的なにエラーで死ぬ場合がある。
	// また、LocalBroadcastManager.sendBroadcastもこのBroadcastReceiver.onReceive中に実行しなけらば
	// Service内だとエラーで死ぬ場合がある。
	private static LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Created anew on every onReceive, but acquired and released only in the message branch; the
	 * other branches never acquire it.
	 */
	private PowerManager.WakeLock mWakeLock;

	private MyNotificationManager notificationManager;

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// WakeLockには android.Manifest.permission.WAKE_LOCK が必要。
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "My Tag");
		// Actions are compared ignoring case; any action other than the two GCM ones falls to the
		// final branch and is only logged.
		if (intent.getAction().equalsIgnoreCase(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			String registrationId = intent.getStringExtra("registration_id");
			Log.e("registrationId", "registrationId=" + registrationId);
			// Both checks let an absent or empty ID skip saving and broadcasting, so listeners
			// never receive an empty ID.
			if (registrationId != null && !TextUtils.isEmpty(registrationId)) {
				MyPreferenceManager preferenceManager = new MyPreferenceManager(
						context);
				preferenceManager.putGCMResitrationId(registrationId);
				sendBroadcastRegisterMessage(registrationId);
			}
		} else if (intent.getAction().equalsIgnoreCase(
				"com.google.android.c2dm.intent.RECEIVE")) {
			// Acquired with no timeout, so it stays held until the release call after the
			// notification and broadcast.
			mWakeLock.acquire();
			
			// Created lazily on the first message handled by this receiver instance and reused
			// after that.
			if(notificationManager == null) {
				notificationManager = new MyNotificationManager(context);
			}
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String message = bundle.getString("message");
				// An absent or empty message ends handling with no notification and no broadcast;
				// the wake lock is still released.
				if (!TextUtils.isEmpty(message)) {
					Log.e(TAG, "message=" + message);
					NotificationMessage notiMessage = NotificationMessage
							.newInstance(message);
					
					// The same NotificationMessage object goes both to the notification's tap
					// intent and to the local broadcast.
					notificationManager.generateNotification(notiMessage);
					
					sendBroadcastReceiveMessage(notiMessage);
				}
			}

			mWakeLock.release();
		} else {
			Log.e("action", "action=" + intent.getAction());
		}
	}

	/**
	 * Activityでregister処理が正常に終了したことを取得するためのBroadcast。<br>
	 * このBroadcastで取得できる値は<br>
	 * EXTRA_GCM_REGISTERATIONに格納された端末登録IDです。<br>
	 * このBroadcastを取得する場合、LocalBroadcastManagerを使う必要があります。<br>
	 * IntentFilter filter = new IntentFilter(GCMReceiver.ACTION_GCM_REGISTERATION);<br>
	 * LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);<br>
	 */
	public void sendBroadcastRegisterMessage(String registrationId) {
		Intent intent = new Intent(ACTION_GCM_REGISTERATION);
		intent.putExtra(EXTRA_GCM_REGISTERATION, registrationId);
		// LocalBroadcastManagerを利用してBroadcastを実行
		if (mLocalBroadcastManager == null) {
			Log.e(TAG, "LocalBroadcastManager is null");
		} else {
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	public void sendBroadcastReceiveMessage(NotificationMessage message) {
		// create intent
		Intent intent = new Intent(ACTION_GCM_RECEIVE_MESSAGE);
		intent.putExtra(EXTRA_NOTIFICATION_MESSAGE, message);
		// LocalBroadcastManagerを利用してBroadcastを実行
		if (mLocalBroadcastManager == null) {
			Log.e(TAG, "LocalBroadcastManager is null");
		} else {
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

}
