/*
 * Feeds the app's push receiver broadcasts shaped like the platform push service's, then checks
 * the results. A registration id is stored in preferences and sent on from a background thread. A
 * message becomes a notification plus a local broadcast, while empty or foreign input is ignored.
 * One test also posts the registration form through ServiceHelper to a local HTTP server to check
 * what goes over the wire.
 */
package jp.evvolin.migime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jp.evvolin.migime.services.GCMReceiver;
import jp.evvolin.migime.services.GCMSAO;
import jp.evvolin.migime.services.MyPreferenceManager;
import jp.evvolin.migime.services.NotificationMessage;
import jp.evvolin.migime.services.ServiceHelper;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration and messages, sent as the device's push service sends them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Targets the app's package and adds it as a category, as push broadcasts do. Idling the main
	 * looper lets the receiver run before push returns, and a null extra sends the intent without
	 * it.
	 */
	private void push(String action, String extra, String value) {
		Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationIsStoredAndSentByRighteye() throws Exception {
		// Fixes the device id the app reads, so the value sent with the registration is known in
		// advance.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		Robolectric.buildActivity(Righteye.class).setup();
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-42");
		assertEquals("reg-42", new MyPreferenceManager(app).getGCMResitrationId());
		// The send runs off the main thread, so waitFor idles and polls until its log line
		// appears.
		RighteyeTest.waitFor(() -> !RighteyeTest.logs("AdStir").isEmpty());
		assertEquals("registerid=reg-42", RighteyeTest.logs("AdStir").get(0));

		// ShadowLog still holds the first launch's lines, so the count below covers both launches.
		Robolectric.buildActivity(Righteye.class).setup();
		assertEquals("asked once, at the first launch", 1, RighteyeTest.logs("GCMRegistrar").size());
	}

	@Test
	public void aRegistrationWithoutAnIdStoresAndSendsNothing() throws Exception {
		Robolectric.buildActivity(Righteye.class).setup();
		// Covers both an empty id and, on the next line, no extra at all.
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "");
		push("com.google.android.c2dm.intent.REGISTRATION", null, null);
		// Nothing can be awaited when nothing should happen, so a fixed pause gives any background
		// send time to log.
		Thread.sleep(200);
		// The getter gives an empty string when no id was stored.
		assertEquals("", new MyPreferenceManager(app).getGCMResitrationId());
		assertEquals(0, RighteyeTest.logs("AdStir").size());
	}

	@Test
	public void registrationPostsTheFormAndReturnsTheBody() throws Exception {
		final List<String> received = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Records the method, content type and raw body in one string, so the assertions below
			// can check all three.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
			byte[] answer = "ok".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart(MyPreferenceManager.KEY_REGI_ID, new StringBody("reg-42"));
			entity.addPart(MyPreferenceManager.KEY_DEVICE_ID, new StringBody("device-7"));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gcm";
			assertEquals("ok", ServiceHelper.postInfo(url, entity, 15000));
		} finally {
			server.stop(0);
		}
		String request = received.get(0);
		// The multipart entity sets its own content type, boundary included.
		assertTrue(request, request.startsWith("POST multipart/form-data; boundary="));
		// (?s) lets . cross line breaks, and the pattern requires the reg_id part to come before
		// the device_id part.
		assertTrue(request, request.matches("(?s).*name=\"reg_id\".*reg-42.*name=\"device_id\".*device-7.*"));
		// registGCM returns an empty string when its post fails.
		assertEquals("the blank address fails", "", GCMSAO.registGCM("reg-42", "device-7"));
	}

	@Test
	public void aPushedMessageIsNotifiedAndBroadcast() {
		final List<Intent> local = new ArrayList<Intent>();
		// Registered before the push, so the local broadcast sent while handling the push is
		// caught.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local.add(intent);
			}
		}, new IntentFilter(GCMReceiver.ACTION_GCM_RECEIVE_MESSAGE));
		push("com.google.android.c2dm.intent.RECEIVE", "message", "New stage!");

		// The receiver posts the notification under id 1.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("New stage!", shadowOf(notification).getContentText());
		assertEquals(Notification.PRIORITY_HIGH, notification.priority);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Righteye.class.getName(), tap.getComponent().getClassName());
		assertEquals("New stage!", ((NotificationMessage) tap.getSerializableExtra(GCMReceiver.EXTRA_NOTIFICATION_MESSAGE)).getMessage());
		assertEquals(1, local.size());
		assertEquals("New stage!", ((NotificationMessage) local.get(0).getSerializableExtra(GCMReceiver.EXTRA_NOTIFICATION_MESSAGE)).getMessage());
	}

	@Test
	public void anEmptyMessageOrAnotherActionPostsNothing() {
		push("com.google.android.c2dm.intent.RECEIVE", "message", "");
		push("com.google.android.c2dm.intent.RECEIVE", null, null);
		// This is sent straight to the receiver class; the receiver logs its action and posts no
		// notification.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.UNREGISTER").setClass(app, GCMReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("action=com.google.android.c2dm.intent.UNREGISTER", RighteyeTest.logs("action").get(0));
	}
}
