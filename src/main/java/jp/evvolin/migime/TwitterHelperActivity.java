/*
 * Lets the user post a message, optionally with a picture, to Twitter through twitter4j. If no
 * access token is stored, the user first signs in with OAuth in the browser. onCreate fills the
 * editor from the launching intent and wires the listeners. askOAuth fetches a request token,
 * saves it to private preferences and opens the sign-in page. The redirect returns through
 * onCreate or onNewIntent into getAccessToken, which trades the verifier for an access token,
 * saves it and then posts through the access-token listener. The twitter, requestToken and
 * accessToken fields are shared by these background tasks, so isTwitterLogged or a sign-in must
 * set accessToken before updateStatus signs with it.
 */
package jp.evvolin.migime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import twitter4j.CursorSupport;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelperActivity extends Activity {
	/**
	 * Text from the MESSAGE extra, used only as the editor's starting text; posting reads the
	 * editor instead.
	 */
	private String message;
	/**
	 * Local path or http(s) URL from the IMAGEPATH extra; null or empty means the post carries no
	 * media.
	 */
	private String imagePath;

	private EditText edtMessage;
	private Button btnCancel;
	private Button btnPost;
	// Detached instance used only for the native print() call
	private static TwitterHelperActivity instance = new TwitterHelperActivity();

	public native void print();
	

	public void setOnGetUserListener(OnGetUserListener onGetUserListener) {
		this.onGetUserListener = onGetUserListener;
	}
	
	public void setOnGetAccessTokenListener(OnGetAccessTokenListener onAccessTokenListener) {
		this.onAccessTokenListener = onAccessTokenListener;
	}
	
	public void setOnUpdateStatusListener(OnUpdateStatusListener onUpdateStatusListener) {
		this.onUpdateStatusListener = onUpdateStatusListener;
	}
	
	public void setOnGetFollowersListener(OnGetFollowersListener onGetFollowersListener) {
		this.onGetFollowersListener = onGetFollowersListener;
	}
	
	/**
	 * Client shared by the tasks: unauthenticated while signing in, and rebuilt with the access
	 * token once one exists.
	 */
	private Twitter twitter;
	/**
	 * Kept in a field because the verifier can only be exchanged with the request token that
	 * produced the sign-in page.
	 */
	private RequestToken requestToken;
	/**
	 * Filled by isTwitterLogged from preferences, with empty strings and id -1 when nothing is
	 * stored, or by getAccessToken after a sign-in.
	 */
	private AccessToken accessToken;
	private OnGetUserListener onGetUserListener;
	private OnGetAccessTokenListener onAccessTokenListener;
	private OnUpdateStatusListener onUpdateStatusListener;
	private OnGetFollowersListener onGetFollowersListener;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_twitter);
		
		// Without stored credentials, the browser sign-in starts at once; the screen is still
		// built underneath it. A fresh instance started by the browser's redirect takes the
		// callback instead, and a recreated one waits for it in onNewIntent.
		if (getIntent().getData() != null && savedInstanceState == null) {
			getAccessToken(getIntent());
		} else if (!isTwitterLogged() && savedInstanceState == null) {
			askOAuth();
		}
		// Not cancellable, so a running post cannot be hidden; updateStatus makes it cancellable
		// again when the post ends.
		progressDialog = new ProgressDialog(TwitterHelperActivity.this);
		progressDialog.setCancelable(false);
		
		btnCancel = findViewById(R.id.btnCancel);
		imgPicture = findViewById(R.id.imgPicture);
		btnPost = findViewById(R.id.btnPost);
		edtMessage = findViewById(R.id.edtMessage);
		
		// Missing extras give null: the editor then starts empty and no media is attached.
		message = getIntent().getStringExtra(TwitterInterface.MESSAGE);
		imagePath = getIntent().getStringExtra(TwitterInterface.IMAGEPATH);
		
		edtMessage.setText(message);
		
		imgPicture.setImageBitmap(ImageUtil.getBitmapFromPath(this, imagePath));
		
		// On success, opens Righteye and finishes, so this share screen does not stay behind it.
		setOnUpdateStatusListener(new OnUpdateStatusListener() {
			
			@Override
			public void onfinish() {
				if(progressDialog == null)
					progressDialog = new ProgressDialog(TwitterHelperActivity.this);
				if (!progressDialog.isShowing()) 
					progressDialog.show();
				instance.print();
				startActivity(new Intent(TwitterHelperActivity.this, Righteye.class));
				finish();
			}

			@Override
			public void onfail(final TwitterException e) {
				// onfail is called from doInBackground on a worker thread, so the dialog is only
				// touched inside runOnUiThread; the error text replaces the loading message.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog == null)
							progressDialog = new ProgressDialog(TwitterHelperActivity.this);
						progressDialog.setMessage(e.getMessage());
						if (!progressDialog.isShowing()) 
							progressDialog.show();
					}
				});
			}
		});

		btnPost.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// isTwitterLogged also reloads accessToken, which updateStatus signs with; without
				// stored tokens, the click restarts the browser sign-in instead of posting.
				if (isTwitterLogged())
					updateStatus(edtMessage.getText().toString(), imagePath);
				else
					askOAuth();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		setOnGetAccessTokenListener(new OnGetAccessTokenListener() {
			
			@Override
			public void onSuccess() {
				// Once the verifier has been exchanged, the prepared post is sent at once with the
				// editor's current text.
				updateStatus(edtMessage.getText().toString(), imagePath);
			}
			
			@Override
			public void onFail(final TwitterException e) {
				// onFail arrives on a worker thread from askOAuth or getAccessToken, and a Toast
				// must be shown from the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(TwitterHelperActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						
					}
				});
				
			}
		});
	}

	/**
	 * Stores twitter and requestToken in fields because the callback in getAccessToken must use
	 * the same request token to exchange the verifier; the token is also stored in preferences for
	 * an instance that is recreated or started fresh by the callback.
	 */
	public void askOAuth() {
		// The request-token call does network I/O, so it runs off the main thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				twitter = twitterFactory().getInstance();
				requestToken = null;
				try {
					requestToken = twitter.getOAuthRequestToken(TwitterConfig.TWITTER_CALLBACK_URL);
					// commit writes synchronously on this worker thread, so the token is saved
					// before the browser is opened and a fresh instance can read it back.
					getSharedPreferences(TwitterConfig.SHARE_PREF_KEY, Activity.MODE_PRIVATE).edit()
							.putString(TwitterConfig.REQUEST_TOKEN, requestToken.getToken())
							.putString(TwitterConfig.REQUEST_SECRET_TOKEN, requestToken.getTokenSecret()).commit();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
					result = true;

				} catch (TwitterException e) {
					e.printStackTrace();
					// On failure the browser is not opened; the access-token listener shows the
					// error as a toast.
					if(onAccessTokenListener != null)
						onAccessTokenListener.onFail(e);
					result = false;
				}
				return result;
			}

		}.execute();
	}

	/**
	 * Receives the browser's redirect to the callback URL when this activity instance is reused,
	 * recreated or not.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getAccessToken(intent);
	}

	private void getAccessToken(Intent intent) {
		final Uri uri = intent.getData();
		// Only data whose scheme is the app's callback scheme is handled; an intent without data
		// does nothing.
		if (uri != null && uri.getScheme().equals(TwitterConfig.TWITTER_SCHEME)) {

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					String verifier = uri.getQueryParameter(TwitterConfig.URL_TWITTER_OAUTH_VERIFIER);
					Boolean result = false;
					SharedPreferences sharedPreferences = getSharedPreferences(TwitterConfig.SHARE_PREF_KEY, Activity.MODE_PRIVATE);
					if (twitter == null || requestToken == null) {
						// This instance did not ask: the request token is the one askOAuth stored.
						twitter = twitterFactory().getInstance();
						requestToken = new RequestToken(sharedPreferences.getString(TwitterConfig.REQUEST_TOKEN, ""),
								sharedPreferences.getString(TwitterConfig.REQUEST_SECRET_TOKEN, ""));
					}
					try {
						// On success the token, secret, screen name and user id are all saved, so
						// isTwitterLogged finds them on later screens.
						accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(TwitterConfig.ACCESS_TOKEN, accessToken.getToken());
						editor.putString(TwitterConfig.ACCESS_SECRET_TOKEN, accessToken.getTokenSecret());
						editor.putString(TwitterConfig.ACCESS_SCREEN_NAME, accessToken.getScreenName());
						// The long user id is cast to int for putInt, and isTwitterLogged reads it
						// back with getInt.
						editor.putInt(TwitterConfig.ACCESS_USERID, (int) accessToken.getUserId());
						editor.commit();
						// Rebuilding the client with the access token makes later calls in this
						// instance act as the signed-in user.
						twitter = twitterFactory().getInstance(accessToken);
						result = true;

					} catch (TwitterException e) {
						e.printStackTrace();
						if(onAccessTokenListener !=null)
							onAccessTokenListener.onFail(e);
						// null marks an exchange that already reported its failure through onFail,
						// so onPostExecute calls onSuccess only for true.
						result = null;
					}
					return result;
				}

				protected void onPostExecute(Boolean result) {
					if(result != null && result)
						if(onAccessTokenListener != null)
							onAccessTokenListener.onSuccess();
				};

			}.execute();
		}
	}

	/**
	 * Looks up the signed-in user's profile by the id in accessToken, so accessToken must already
	 * be set. The listener gets null when the call throws.
	 */
	public void getTwitterUser() {
		new AsyncTask<Void, Void, User>() {

			@Override
			protected User doInBackground(Void... params) {
				User user = null;
				try {
					if (twitter == null)
						twitter = twitterFactory().getInstance(accessToken);
					user = twitter.showUser(accessToken.getUserId());
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return user;
			}
			
			@Override
			protected void onPostExecute(User result) {
				if(onGetUserListener != null) {
					onGetUserListener.onFinish(result);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Makes the clients of this app's consumer key: without a token to sign in, with accessToken
	 * for posts and look-ups, also on a screen where isTwitterLogged loaded stored credentials
	 * without creating one.
	 */
	private TwitterFactory twitterFactory() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TwitterConfig.CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TwitterConfig.CONSUMER_SECRET);
		return new TwitterFactory(builder.build());
	}

	/**
	 * Has a side effect: it loads the stored token into accessToken, defaulting to empty strings
	 * and user id -1. It returns true only when both the token and the secret are non-empty.
	 */
	public boolean isTwitterLogged() {
		SharedPreferences sharedPreferences = getSharedPreferences(TwitterConfig.SHARE_PREF_KEY, Activity.MODE_PRIVATE);
		accessToken = new AccessToken(sharedPreferences.getString(TwitterConfig.ACCESS_TOKEN, ""), sharedPreferences.getString(TwitterConfig.ACCESS_SECRET_TOKEN, ""),
				sharedPreferences.getInt(TwitterConfig.ACCESS_USERID, -1));
		return (accessToken != null && !TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(accessToken.getTokenSecret()));
	}
	
	/**
	 * True as soon as any network listed by getAllNetworkInfo is CONNECTED; false when the array
	 * is null or none is connected.
	 */
	public boolean isNetworkConnected(Context context) {
	    ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = connec.getAllNetworkInfo();
	    if(netInfo != null) {
	    	for (NetworkInfo ni : netInfo) {
	    		if (ni.getState() == NetworkInfo.State.CONNECTED) {
	    			return true;
	    		}
	    	}
	    	return false;
	    } else {
	    	return false;
	    }
	}
	
	private ImageView imgPicture;
	/**
	 * Posts message with the picture at imagePath, if one is given, signed with accessToken. The
	 * dialog shows from onPreExecute until onPostExecute.
	 */
	public void updateStatus(String message, String imagePath) {
		new AsyncTask<String, Void, Boolean>() {
			private String file_temp_path;
			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
				if(progressDialog == null) {
					progressDialog = new ProgressDialog(TwitterHelperActivity.this);
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(getResources().getString(R.string.m_dialog_loading));
				if (!progressDialog.isShowing()) 
					progressDialog.show();
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result = false;
				String message = params[0];
				String path = params[1];
				StatusUpdate statusUpdate = new StatusUpdate(message);
				if (path != null && !TextUtils.isEmpty(path)) {
					// Values starting with http, which includes https, are downloaded by ImageUtil
					// to a temporary file whose path is kept for deletion; any other value is used
					// as a local file path.
					if(path.startsWith("http")) {
						file_temp_path = ImageUtil.createFileFromUrl(TwitterHelperActivity.this, path);
						statusUpdate.setMedia(new File(file_temp_path));
					} else {
						statusUpdate.setMedia(new File(path));
					}
				}
				try {
					// A new client is built from accessToken for every post, so the call is signed
					// even if askOAuth left twitter unauthenticated.
					twitter = twitterFactory().getInstance(accessToken);
					twitter4j.Status status = twitter.updateStatus(statusUpdate);
					if(status != null)
						result= true;
					else
						result= false;
				} catch (TwitterException e) {
					e.printStackTrace();
					if(onUpdateStatusListener != null)
						onUpdateStatusListener.onfail(e);
					result= false;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The dialog is dismissed on success, before onfinish runs. On failure it stays with
				// the error that onfail wrote into it, and can be cancelled.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setCancelable(true);
					if (result)
						progressDialog.dismiss();
				}

				// The downloaded copy is deleted whether or not the post succeeded.
				if (file_temp_path != null) {
					new File(file_temp_path).delete();
				}

				// onfinish runs only for a successful post; failures were already reported by
				// onfail from the worker thread.
				if (result && onUpdateStatusListener != null)
					onUpdateStatusListener.onfinish();
			}

		}.execute(message, imagePath);
	}

	/**
	 * Fetches only the first page of the signed-in user's followers; the listener receives null if
	 * either exception is thrown.
	 */
	public void getFollowersList() {
		new AsyncTask<Void, Void, ArrayList<User>>() {

			@Override
			protected ArrayList<User> doInBackground(Void... params) {
				try {
					if (twitter == null)
						twitter = twitterFactory().getInstance(accessToken);
					// The START cursor requests the first page of followers.
					return (ArrayList<User>) twitter.getFollowersList(twitter.getId(), CursorSupport.START);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(ArrayList<User> result) {
				if(onGetFollowersListener != null)
					onGetFollowersListener.onfinish(result);
						
			}
		}.execute();
	}
	
	@Override
	protected void onPause() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();}
		super.onPause();
	}

	/**
	 * onFinish is called on the main thread from onPostExecute, with null when the look-up failed.
	 */
	public interface OnGetUserListener {
		public abstract void onFinish(User user);
	}

	/**
	 * onSuccess runs on the main thread, while onFail runs on the worker thread that made the
	 * request.
	 */
	public interface OnGetAccessTokenListener {
		public abstract void onSuccess();
		public abstract void onFail(TwitterException e);
	}
	
	/**
	 * onfinish runs on the main thread after a successful post, while onfail runs on the worker
	 * thread that made the call.
	 */
	public interface OnUpdateStatusListener {
		public abstract void onfinish();
		public abstract void onfail(TwitterException e);
	}
	
	/**
	 * Receives the first page of followers on the main thread, or null on failure.
	 */
	public interface OnGetFollowersListener {
		public abstract void onfinish(ArrayList<User> users);
	}
	
	/**
	 * Names of the intent extras the starting activity sets for the message and the picture.
	 */
	public interface TwitterInterface {	
		String IMAGEPATH="imagepath";
		String MESSAGE="message";
	}
	
	/**
	 * OAuth settings and the keys of the private preferences file holding the tokens;
	 * TWITTER_SCHEME must equal the scheme of TWITTER_CALLBACK_URL, or getAccessToken ignores the
	 * redirect.
	 */
	public interface TwitterConfig{
		String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
		String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
		String TWITTER_SCHEME = "righteye";
		String TWITTER_CALLBACK_URL = "righteye://callback";
		String URL_TWITTER_OAUTH_VERIFIER   = "oauth_verifier";
		String SHARE_PREF_KEY = "share_pref_key";
		String ACCESS_TOKEN = "access_token";
		String ACCESS_SECRET_TOKEN = "access_secret_token";
		String ACCESS_USERID = "access_userid";
		String ACCESS_SCREEN_NAME = "access_screen_name";
		String REQUEST_TOKEN = "request_token";
		String REQUEST_SECRET_TOKEN = "request_secret_token";
	}
}
