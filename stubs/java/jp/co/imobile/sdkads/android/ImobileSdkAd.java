package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the i-mobile ad SDK: it logs what it is asked. It has no ad to show, so showing a
 * spot that has a listener reports the ad closed at once.
 */
public class ImobileSdkAd {
	private static final String TAG = "ImobileSdkAd";
	private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
		Log.i(TAG, "registerSpotFullScreen " + spotId);
	}

	public static void registerSpot(Context context, String publisherId, String mediaId, String spotId) {
		Log.i(TAG, "registerSpot " + spotId);
	}

	public static void start(String spotId) {
		Log.i(TAG, "start " + spotId);
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		listeners.put(spotId, listener);
	}

	public static void showAd(Activity activity, String spotId) {
		Log.i(TAG, "showAd " + spotId);
		ImobileSdkAdListener listener = listeners.get(spotId);
		if (listener != null) {
			listener.onAdCloseCompleted();
		}
	}
}
