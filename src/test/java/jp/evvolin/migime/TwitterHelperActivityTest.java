/*
 * Exercises TwitterHelperActivity as Righteye starts it, against a local Twitter API server
 * started once for the whole class. share builds the screen from the intent Righteye queued.
 * redirect acts as the browser: it fetches the sign-in page and turns its Location header into the
 * callback intent. signIn hands that intent to the screen and waits until the screen finishes. The
 * server keeps its posts and requests across tests, so each test notes list sizes before acting
 * and reads only what came after.
 */
package jp.evvolin.migime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.evvolin.migime.RighteyeTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import twitter4j.User;
import twitterapi.TwitterApiServer;

/** The share screen as Righteye starts it, against the stand-in of Twitter's API server. */
@RunWith(RobolectricTestRunner.class)
public class TwitterHelperActivityTest {
	/**
	 * Static so every test talks to the same server; the server's state is not reset between
	 * tests.
	 */
	private static TwitterApiServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private Righteye righteye;

	@Before
	public void launch() throws Exception {
		if (server == null) {
			server = TwitterApiServer.start();
		}
		righteye = Robolectric.buildActivity(Righteye.class).setup().get();
	}

	/** The share screen as switchActivity starts it, with another picture path when one is given. */
	private ActivityController<TwitterHelperActivity> share(String... picture) {
		// Index 0 is a picture that exists, so a share intent is queued here.
		righteye.switchActivity(0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (picture.length > 0) {
			// Passing null stores a null path, which differs from giving no argument.
			intent.putExtra("imagepath", picture[0]);
		}
		return Robolectric.buildActivity(TwitterHelperActivity.class, intent).setup();
	}

	private Intent nextStarted() throws InterruptedException {
		final Intent[] started = new Intent[1];
		// Polls, since the activity start may come from background work.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Plays the browser: opens the authentication page and gives back its redirect. */
	private Intent redirect() throws Exception {
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Not following the redirect leaves its Location header, the callback the app expects,
		// readable.
		page.setInstanceFollowRedirects(false);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
	}

	private void signIn(ActivityController<TwitterHelperActivity> screen) throws Exception {
		screen.newIntent(redirect());
		// Finishing is the screen's signal that sign-in and the post that follows are done.
		waitFor(() -> screen.get().isFinishing());
	}

	@Test
	public void shareScreenShowsTheMessageAndPicture() {
		TwitterHelperActivity screen = share().get();
		assertEquals(app.getString(R.string.content_share), ((EditText) screen.findViewById(R.id.edtMessage)).getText().toString());
		assertNotNull(((ImageView) screen.findViewById(R.id.imgPicture)).getDrawable());
		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());

		ImageView noPicture = (ImageView) share((String) null).get().findViewById(R.id.imgPicture);
		// Without a path, the image view still holds a BitmapDrawable, but one with no bitmap.
		assertNull(((BitmapDrawable) noPicture.getDrawable()).getBitmap());
	}

	@Test
	public void signInStoresTheTokenAndPostsThePictureAtOnce() throws Exception {
		ActivityController<TwitterHelperActivity> screen = share();
		// The count is taken before signing in, so posts.get(posted) is the post this test caused.
		int posted = server.posts.size();
		signIn(screen);

		SharedPreferences tokens = app.getSharedPreferences("share_pref_key", Context.MODE_PRIVATE);
		int userId = tokens.getInt("access_userid", -1);
		// The server derives every credential from the user id, so the stored values can be
		// checked against it: token id-access, secret secret-id and name playerid.
		assertEquals(userId + "-access", tokens.getString("access_token", null));
		assertEquals("secret-" + userId, tokens.getString("access_secret_token", null));
		assertEquals("player" + userId, tokens.getString("access_screen_name", null));

		TwitterApiServer.Post post = server.posts.get(posted);
		assertEquals(userId, post.userId);
		assertEquals(app.getString(R.string.content_share), post.status);
		String path = screen.getIntent().getStringExtra("imagepath");
		// The posted media must match, byte for byte, the file Righteye saved.
		assertArrayEquals(Files.readAllBytes(Paths.get(path)), post.media);
		assertEquals("TwitterHelperActivity.print", RighteyeTest.logs("cocos2dcpp").get(0));
		// After posting, the screen starts Righteye again.
		assertEquals(Righteye.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aFreshOrRecreatedScreenTakesTheRedirect() throws Exception {
		share();
		// A screen created straight from the redirect, with no earlier share screen instance,
		// still completes sign-in.
		ActivityController<TwitterHelperActivity> fresh = Robolectric.buildActivity(TwitterHelperActivity.class, redirect()).setup();
		waitFor(() -> fresh.get().isFinishing());
		// Clearing the stored tokens and the queued starts makes the next share sign in again from
		// scratch.
		app.getSharedPreferences("share_pref_key", Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(app).clearNextStartedActivities();
		// Calling recreate() before the redirect checks that the pending sign-in survives a
		// rebuilt activity.
		signIn(share().recreate());
		assertEquals(app.getString(R.string.content_share), server.posts.get(server.posts.size() - 1).status);
	}

	@Test
	public void aRedirectOfAnotherSchemeOrWithoutDataIsIgnored() throws Exception {
		ActivityController<TwitterHelperActivity> screen = share();
		// Waits for the browser intent, so the sign-in request is already counted.
		nextStarted();
		int requests = server.requests.size();
		// A wrong scheme, then an intent with no data; neither may reach the server or finish the
		// screen.
		screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/callback?oauth_verifier=x")));
		screen.newIntent(new Intent(Intent.ACTION_VIEW));
		// With nothing to wait for, a fixed pause gives any stray background request time to
		// arrive.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(requests, server.requests.size());
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void postsAFetchedPictureAndDeletesItOrTextOnly() throws Exception {
		signIn(share());
		int posted = server.posts.size();
		// The picture path is a server address (the media of the post just made), so the screen
		// must download it first.
		ActivityController<TwitterHelperActivity> screen = share(server.url + "/media/" + (posted - 1));
		screen.get().findViewById(R.id.btnPost).performClick();
		waitFor(() -> screen.get().isFinishing());
		assertArrayEquals(server.posts.get(posted - 1).media, server.posts.get(posted).media);
		// The downloaded copy in the cache folder is gone once the post is done.
		assertEquals(0, app.getCacheDir().list().length);

		ActivityController<TwitterHelperActivity> textOnly = share((String) null);
		textOnly.get().findViewById(R.id.btnPost).performClick();
		waitFor(() -> textOnly.get().isFinishing());
		// A null path posts the status text with no media.
		assertNull(server.posts.get(posted + 1).media);
	}

	@Test
	public void aRefusedPostShowsTheError() throws Exception {
		// A token the server never issued makes the server refuse the post.
		app.getSharedPreferences("share_pref_key", Context.MODE_PRIVATE).edit()
				.putString("access_token", "1-never-issued").putString("access_secret_token", "secret").commit();
		TwitterHelperActivity screen = share().get();
		screen.findViewById(R.id.btnPost).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The server's error text ends up as the progress dialog's message, and the screen stays
		// open.
		waitFor(() -> String.valueOf(shadowOf(progress).getMessage()).contains("Invalid or expired token."));
		assertFalse(screen.isFinishing());

		// A picture address the server lacks: the download fails, the cache file is removed, and
		// posting the missing file reports No such file.
		TwitterHelperActivity missing = share(server.url + "/media/none").get();
		missing.findViewById(R.id.btnPost).performClick();
		ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> String.valueOf(shadowOf(failed).getMessage()).contains("No such file"));
		assertTrue(failed.isShowing());
	}

	@Test
	public void lookUpsTellTheirListeners() throws Exception {
		signIn(share());
		ActivityController<TwitterHelperActivity> screen = share();
		final List<User> users = new ArrayList<User>();
		screen.get().setOnGetUserListener(user -> users.add(user));
		screen.get().getTwitterUser();
		waitFor(() -> users.size() == 1);
		int userId = app.getSharedPreferences("share_pref_key", Context.MODE_PRIVATE).getInt("access_userid", -1);
		assertEquals("player" + userId, users.get(0).getScreenName());

		final List<String> followers = new ArrayList<String>();
		// The listener only counts calls; the list itself is not inspected.
		screen.get().setOnGetFollowersListener(list -> followers.add("told"));
		screen.get().getFollowersList();
		waitFor(() -> followers.size() == 1);
		// The followers request must name the signed-in user's id and start at cursor -1, the
		// first page.
		String followersOfTheUser = "GET /1.1/followers/list.json?user_id=" + userId + "&cursor=-1&";
		assertTrue(server.requests.toString(), server.requests.stream().anyMatch(request -> request.startsWith(followersOfTheUser)));
	}

	@Test
	public void networkCheckAnswersFromTheConnectivityState() {
		TwitterHelperActivity screen = share().get();
		assertTrue(screen.isNetworkConnected(app));
		// Before this, the shadow reports a connected network; marking mobile disconnected flips
		// the answer.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(screen.isNetworkConnected(app));
	}
}
