/*
 * Wraps one private SharedPreferences file and stores the GCM registration ID under KEY_GCM.
 * KEY_REGI_ID and KEY_DEVICE_ID are not read here; GCMSAO uses them as form field names.
 */
package jp.evvolin.migime.services;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceManager {
	// GCMの端末登録ID(registration id)を保存するキー。
	public static final String KEY_GCM = "registerid";
	
	public static final String KEY_REGI_ID = "reg_id";
	public static final String KEY_DEVICE_ID = "device_id";

	private SharedPreferences sharePreference;

	public MyPreferenceManager(Context context) {
		this.sharePreference = context.getSharedPreferences("kumagame",
				Context.MODE_PRIVATE);
	}

	public MyPreferenceManager putGCMResitrationId(String registrationId) {
		// commit writes synchronously before returning; the method returns this so calls can be
		// chained.
		sharePreference.edit().putString(KEY_GCM, registrationId).commit();
		return this;
	}

	public String getGCMResitrationId() {
		// Returns an empty string when no ID has been stored yet.
		return sharePreference.getString(KEY_GCM, "");
	}
}
