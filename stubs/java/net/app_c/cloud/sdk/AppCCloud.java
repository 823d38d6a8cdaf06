package net.app_c.cloud.sdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the AppC ad SDK: it logs its start and shows nothing. */
public class AppCCloud {
	public AppCCloud(Activity activity) {
	}

	public AppCCloud start() {
		Log.i("AppCCloud", "start");
		return this;
	}
}
