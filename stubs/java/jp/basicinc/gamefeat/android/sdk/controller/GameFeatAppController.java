package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the GameFeat ad SDK: it logs what it is asked and shows nothing. */
public class GameFeatAppController {
	private static final String TAG = "GameFeat";

	public void init(Context context) {
		Log.i(TAG, "init");
	}

	public void setRefreshInterval(int seconds) {
		Log.i(TAG, "setRefreshInterval " + seconds);
	}

	public void activateGF(Activity activity, boolean icon, boolean popup, boolean banner) {
		Log.i(TAG, "activateGF");
	}
}
