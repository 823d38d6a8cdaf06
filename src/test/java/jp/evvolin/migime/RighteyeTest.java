/*
 * Drives Righteye's public entry points on a freshly set-up activity in each test. It checks their
 * effects through Robolectric shadows: log lines written under fixed tags by the ad and push
 * libraries, queued activity starts, dialogs, alarms and notifications. logs and waitFor are
 * static because PushTest and TwitterHelperActivityTest reuse them. The controller is kept so
 * tests can pause, resume or reconfigure the same activity.
 */
package jp.evvolin.migime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Righteye's jobs, called on the running activity as the game calls them through JNI. */
@RunWith(RobolectricTestRunner.class)
public class RighteyeTest {
	private ActivityController<Righteye> controller;
	private Righteye righteye;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(Righteye.class).setup();
		righteye = controller.get();
	}

	/**
	 * Pops the oldest queued activity start, so each call sees the next one; it returns null when
	 * none are left.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Returns the message texts for one tag in logging order, including lines from every launch in
	 * the test until ShadowLog.clear is called.
	 */
	static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Idles the main thread until done holds, for work that the app runs in the background. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of about 10 ms give roughly ten seconds before failing. Each round idles
		// first, so results that a background thread posts to the main looper are delivered before
		// done is checked.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void launchStartsTheAdsAndLaysTheFramesOverTheGame() {
		assertSame(righteye, Righteye.getObject());
		// The order matters: each spot is registered and started before the launch shows the
		// resume spot.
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

	@Test
	public void reviewPopupButtonsDoWhatTheyAreLabelled() {
		// popup is read only once, and the later showPopup calls reuse that same Dialog, which is
		// why its isShowing can be checked after each.
		righteye.showPopup();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.tvNotShow).performClick();
		assertFalse(popup.isShowing());
		assertNull(nextStarted());

		righteye.showPopup();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.tvClose).performClick();
		assertFalse(popup.isShowing());
		// The close button still opens the link, unlike the not-show button.
		assertEquals("http://android-apps.admatome.com/", nextStarted().getDataString());

		righteye.showPopup();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.tvLink).performClick();
		assertFalse(popup.isShowing());
		// The link button opts out for good: showPopup after it leaves the dialog hidden, and
		// hiedPopup on a hidden popup must not throw.
		righteye.showPopup();
		assertFalse("opted out", popup.isShowing());
		righteye.hiedPopup();
	}

	@Test
	public void startMessageShowsAndIsDismissedAfterFiveSeconds() {
		righteye.show_start_popup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog);
		assertTrue(dialog.isShowing());
		assertEquals(righteye.getString(R.string.aler_message),
				((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
		// 4900 ms plus 100 ms puts the dismissal at exactly 5000 ms after showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sharingSavesThePictureAndOpensTheShareScreen() {
		// Expected pixel colour per picture index; only indexes 0 and 3 are used, so entries 1 and
		// 2 stay zero.
		int[] colours = { 0xFFE53935, 0, 0, 0xFF8E24AA };
		for (int idx : new int[] { 0, 3 }) {
			righteye.switchActivity(idx, 0);
			Intent share = nextStarted();
			assertEquals(TwitterHelperActivity.class.getName(), share.getComponent().getClassName());
			// Decodes the saved file itself, so this checks the picture that was written, not just
			// that a path was passed.
			assertEquals(colours[idx], BitmapFactory.decodeFile(share.getStringExtra("imagepath")).getPixel(120, 120));
			assertEquals(righteye.getString(R.string.content_share), share.getStringExtra("message"));
		}
		// Back from the share screen the resume ad is skipped once.
		ShadowLog.clear();
		// ShadowLog.clear above drops the launch's own ad calls, so the list holds just what each
		// resume adds.
		controller.pause().resume();
		assertEquals(Arrays.asList(), logs("ImobileSdkAd"));
		controller.pause().resume();
		assertEquals(Arrays.asList("showAd YOUR_R_SPOT_ID"), logs("ImobileSdkAd"));
	}

	@Test
	public void sharingAPictureThatIsNotThereStartsNothing() {
		righteye.switchActivity(9, 0);
		assertNull(nextStarted());
		// flag is static and stays 0 after the failed share; a resume then sets it to 1.
		assertEquals(0, Righteye.flag);
		controller.pause().resume();
		assertEquals(1, Righteye.flag);
	}

	@Test
	public void remindersFireNotificationsThatOpenTheGame() throws Exception {
		long now = System.currentTimeMillis();
		righteye.pushNotification(60, 0, 0, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) righteye.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		List<Long> minutesAhead = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			// Converts each trigger time to whole minutes from now as (trigger - now) / 3600000 ms
			// per hour * 60. For the first argument 60 this gives 1, so that argument is read in
			// seconds; the rest follow every 720 minutes (12 hours) up to 7200.
			minutesAhead.add(Math.round((alarm.getTriggerAtMs() - now) / 3600000.0 * 60));
		}
		minutesAhead.sort(null);
		assertEquals(Arrays.asList(1L, 720L, 1440L, 2160L, 2880L, 3600L, 4320L, 5040L, 5760L, 6480L, 7200L), minutesAhead);

		NotificationManager notifications = (NotificationManager) righteye.getSystemService(Context.NOTIFICATION_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			// Fires each alarm's PendingIntent as the system would, and the receiver logs once per
			// alarm.
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, logs("AlarmReciever").size());
		Notification notification = shadowOf(notifications).getNotification(100);
		assertEquals(righteye.getString(R.string.content_put), shadowOf(notification).getContentText());
		assertEquals(Righteye.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aFirstReminderOnlyWithinThreeHours() {
		AlarmManager alarmManager = (AlarmManager) righteye.getSystemService(Context.ALARM_SERVICE);
		righteye.pushNotification(0, 0, 0, 0);
		// With 0, only the ten 12-hourly reminders are set, and 10800 s (three hours) also gives
		// ten, while 60 above gave eleven. So in these cases the one-off first reminder needs a
		// delay above 0 and below 10800.
		assertEquals(10, shadowOf(alarmManager).getScheduledAlarms().size());
		righteye.pushNotification(10800, 0, 0, 0);
		assertEquals(10, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void linkOpensTheAddress() {
		righteye.linkURL(3);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://android-apps.admatome.com/", view.getDataString());
	}

	@Test
	public void adsOnDemandShowTheirSpots() {
		ShadowLog.clear();
		righteye.exitgame();
		// exitgame, loadADText and the back key's down-up pair each show one spot, in the order
		// listed below.
		righteye.loadADText();
		righteye.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		righteye.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("showAd YOUR_R_SPOT_ID", "showAd YOUR_TEXT_POPUP_SPOT_ID",
				"showAd YOUR_INTERSTITIAL_SPOT_ID"), logs("ImobileSdkAd"));
		// Closing the interstitial calls back into the game, which shows up in the log as
		// Righteye.print.
		assertEquals("interstitial closed", Arrays.asList("Righteye.print"), logs("cocos2dcpp"));

		righteye.showAppPromoPopup();
		Intent wall = nextStarted();
		assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
		// The app key travels under that fixed extra name.
		assertEquals("YOUR_AMOAD_APP_KEY", wall.getStringExtra("PM8EDSI8LCP21IYB"));
	}

	@Test
	public void pixelsToDpDivideByTheDensity() {
		// convertDp divides pixels by the density: xhdpi (2.0) gives 720/2 = 360, hdpi (1.5) gives
		// 480 and ldpi (0.75) gives 960.
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(360, righteye.convertDp(720));
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(480, righteye.convertDp(720));
		RuntimeEnvironment.setQualifiers("ldpi");
		assertEquals(960, righteye.convertDp(720));
	}

	@Test
	public void onlyARealConfigurationChangeSkipsTheNextUuid() {
		Configuration same = new Configuration(righteye.getResources().getConfiguration());
		same.fontScale = 2f;
		// A font-scale change does not count, so the next launch still sends the UUID.
		controller.configurationChange(same);
		ShadowLog.clear();
		Robolectric.buildActivity(Righteye.class).setup();
		assertEquals(Arrays.asList("sendUUID"), logs("AMoAdSdk"));

		Configuration turned = new Configuration(righteye.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// An orientation change does count, so the next launch skips sendUUID.
		controller.configurationChange(turned);
		ShadowLog.clear();
		Robolectric.buildActivity(Righteye.class).setup();
		assertEquals(Arrays.asList(), logs("AMoAdSdk"));
	}
}
