package com.amoad.amoadsdk;

import android.app.Activity;

/** Stand-in for the AMoAd SDK's ad wall screen: an empty screen, as it has no ads to show. */
public class AMoAdSdkWallActivity extends Activity {
}
