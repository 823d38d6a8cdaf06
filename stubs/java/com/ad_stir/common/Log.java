package com.ad_stir.common;

/** Stand-in for the AdStir SDK's logger: it hands the line on to Android's log. */
public class Log {
	public static void e(String message) {
		android.util.Log.e("AdStir", message);
	}
}
