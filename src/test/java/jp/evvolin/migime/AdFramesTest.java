/*
 * Checks the two ad frames' visibility by two routes. The per-frame setters only take effect once
 * the main looper is idled. setShowAd is read straight after the call, with no idling.
 */
package jp.evvolin.migime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad frames shown and hidden, through Righteye's main-thread handler and directly. */
@RunWith(RobolectricTestRunner.class)
public class AdFramesTest {

	@Test
	public void framesShowAndHide() {
		Righteye righteye = Robolectric.buildActivity(Righteye.class).setup().get();
		View top = righteye.findViewById(R.id.frAdTop);
		View bottom = righteye.findViewById(R.id.frAdBot);
		righteye.setVisibleFrAdTOP(false);
		// Runs the queued visibility change; without this idle the frame would still read as
		// before.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		righteye.setVisibleFrAdBot(false);
		// Both changes are queued, and the single idle below runs them in order.
		righteye.setVisibleFrAdTOP(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		righteye.setVisibleFrAdBot(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bottom.getVisibility());

		righteye.setShowAd(false);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		righteye.setShowAd(true);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}
}
