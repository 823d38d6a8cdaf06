package com.amoad.amoadsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AMoAd ad SDK: it logs what it is asked and sends nothing. */
public class AMoAdSdk {
	public static void sendUUID(Context context) {
		Log.i("AMoAdSdk", "sendUUID");
	}
}
