package jp.evvolin.migime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Righteye's jobs, called on the running activity as the game calls them through JNI. */
@RunWith(RobolectricTestRunner.class)
public class RighteyeTest {
	private Righteye righteye;

	@Before
	public void launch() {
		righteye = Robolectric.buildActivity(Righteye.class).setup().get();
	}

	static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void launchStartsTheAdsAndLaysTheFramesOverTheGame() {
		assertSame(righteye, Righteye.getObject());
		assertEquals(Arrays.asList("registerSpotFullScreen YOUR_TEXT_POPUP_SPOT_ID", "start YOUR_TEXT_POPUP_SPOT_ID",
				"registerSpot YOUR_R_SPOT_ID", "start YOUR_R_SPOT_ID", "registerSpot YOUR_INTERSTITIAL_SPOT_ID",
				"start YOUR_INTERSTITIAL_SPOT_ID", "showAd YOUR_R_SPOT_ID"), logs("ImobileSdkAd"));
		assertEquals(Arrays.asList("sendUUID"), logs("AMoAdSdk"));
		assertEquals(Arrays.asList("register"), logs("GCMRegistrar"));
		assertEquals(Arrays.asList("start"), logs("AppCCloud"));
		assertEquals(Arrays.asList("init", "setRefreshInterval 30", "activateGF"), logs("GameFeat"));
		assertEquals(View.VISIBLE, righteye.findViewById(R.id.frAdTop).getVisibility());
		assertEquals(View.VISIBLE, righteye.findViewById(R.id.frAdBot).getVisibility());
	}
}
