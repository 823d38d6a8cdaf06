/*
 * Hosts a Cocos2d-x game activity and adds Android-side features: ImobileSdkAd spots, GCM
 * registration, an overlay layout with two ad frames, popups, a share screen and scheduled
 * notifications. onCreate sets all of these up; the static handler and
 * Cocos2dxActivity.getContext() let later calls reach the UI thread and the most recently created
 * activity. Many public methods post work with runOnUiThread on the activity from getContext()
 * rather than on this. The static flag ties switchActivity to onResume: returning from the share
 * screen skips the ad that every other resume shows. A popup choice is stored in activity
 * preferences so that showPopup can stop showing the dialog.
 */
package jp.evvolin.migime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.evvolin.migime.services.GCMSAO;
import jp.evvolin.migime.services.MyPreferenceManager;
import jp.live_aid.aid.AdController;

import net.app_c.cloud.sdk.AppCCloud;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Also acts as the click listener for the three popup buttons that onCreate wires up; onClick
 * handles them.
 */
public class Righteye extends Cocos2dxActivity implements View.OnClickListener {
	private AppCCloud appCCloud;
	/**
	 * ImobileSdkAd spot identifiers. onCreate registers and starts each spot before exitgame,
	 * loadADText or onBackPressed shows it.
	 */
	static final String R_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	static final String R_MEDIA_ID = "YOUR_MEDIA_ID";
	static final String R_SPOT_ID = "YOUR_R_SPOT_ID";

	static final String INTERSTITIAL_PUBLISHER_ID = "YOUR_PUBLISHER_ID"; 
	static final String INTERSTITIAL_MEDIA_ID = "YOUR_MEDIA_ID";
	static final String INTERSTITIAL_SPOT_ID = "YOUR_INTERSTITIAL_SPOT_ID";
	static final String TEXT_POPUP_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	static final String TEXT_POPUP_MEDIA_ID = "YOUR_MEDIA_ID";
	static final String TEXT_POPUP_SPOT_ID = "YOUR_TEXT_POPUP_SPOT_ID";
	private static final String NOTSHOW = "notshow";
	/**
	 * Static, so it survives across activity instances. switchActivity sets it to 0; onResume then
	 * resets it to 1, or shows the R_SPOT_ID ad when it is already 1.
	 */
	public static int flag = 1;
	private FrameLayout main;
	private static final String _MEDIA_CODE = "YOUR_MEDIA_CODE";
	private static int ok = 0;
	/**
	 * Set to getContext() in each onCreate and returned by getObject, so it follows the most
	 * recently created activity.
	 */
	static Object jniContext = null;
	private String path;
	/**
	 * GCM registration id. It is read from MyPreferenceManager, then from GCMRegistrar, and
	 * replaced by the id a local broadcast carries.
	 */
	private String notify_token = "";
	private BroadcastReceiver mBroadcastReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private CommonDialog dialog;
	private Dialog dialogPopup;
	private TextView tvTitle, tvLink, tvClose, tvNotShow;
	private ImageView img_close;
	private ImageView img_close_1;
	private AdController _adController;
	private WebView webviewAmoAd1;
	private SharedPreferences preferences;
	/**
	 * Preference key whose value becomes true once tvLink is pressed; after that, showPopup no
	 * longer shows dialogPopup.
	 */
	private String KEY_SHOW_POPUP = "popup";
	private ImageView img_promotion;
	private ImageView img_review;
	private GameFeatAppController gfAppController;
	private View view_ad, view_ad_50;

	private FrameLayout frAdBot, frAdTop;
	



	/**
	 * Static, so it outlives the activity. onConfigurationChanged sets it, and the next onCreate
	 * reads it to skip AMoAdSdk.sendUUID, then clears it. The two fields below hold the
	 * configuration that onCreate recorded.
	 */
	private static boolean configChangesFlg = false;
	private static int _orientation_ = Configuration.ORIENTATION_UNDEFINED;
	private static int _keyboardHidden_ = Configuration.KEYBOARDHIDDEN_UNDEFINED;

	private View view;



	private static final String _MEDIA_CODE_1 = "YOUR_MEDIA_CODE";

	static {
		// Loads the native cocos2dcpp library when the class is first initialized, before any
		// native method such as print can run; if the library is missing, class initialization
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Built with new when the class loads, so it is a separate object from any activity the system
	 * creates; the interstitial close listener calls print on it.
	 */
	private static Righteye instance = new Righteye();

	/**
	 * Shared by all instances and created once, in onCreate. setVisibleFrAdTOP and
	 * setVisibleFrAdBot need it set, so they must not be called before the first onCreate.
	 */
	private static Handler handler = null;
	/**
	 * Created on first use inside show_start_popup's UI-thread task, so its delayed dismiss runs
	 * on the UI thread.
	 */
	private Handler startPopupHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: jniContext reads getContext(), which refers to this activity only after
		// super.onCreate has run.
		super.onCreate(savedInstanceState);
		jniContext = getContext();
		
		
		


		// Each spot is registered with a publisher and media id, then started. The text-popup spot
		// is registered as full screen; the listener added below applies only to the interstitial
		// spot.
		ImobileSdkAd.registerSpotFullScreen(this,R_PUBLISHER_ID,R_MEDIA_ID,TEXT_POPUP_SPOT_ID);
		ImobileSdkAd.start(TEXT_POPUP_SPOT_ID);
		ImobileSdkAd.registerSpot(this,R_PUBLISHER_ID,R_MEDIA_ID,R_SPOT_ID);  					//通常の広告
		ImobileSdkAd.start(R_SPOT_ID);        //通常の広告
		ImobileSdkAd.registerSpot(this, INTERSTITIAL_PUBLISHER_ID, INTERSTITIAL_MEDIA_ID,INTERSTITIAL_SPOT_ID);
		ImobileSdkAd.start(INTERSTITIAL_SPOT_ID);
		// When the interstitial that onBackPressed shows is closed, the native print runs on the
		// UI thread.
		ImobileSdkAd.setImobileSdkAdListener(INTERSTITIAL_SPOT_ID, new ImobileSdkAdListener() {
			@Override
			public void onAdCloseCompleted() {
				((Activity)Righteye.getContext()).runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				        // UIスレッドで行う処理
				    	Log.e("onAdCloseCompleted", "");
				    	instance.print();
				    	
				    }
				});
	
			}
		});




		// True only when onConfigurationChanged saw an orientation or keyboard change since the
		// last onCreate; in that case the UUID is not sent again.
		if (!configChangesFlg) {
			AMoAdSdk.sendUUID(this);
		}

		initialGCM();
		appCCloud = new AppCCloud(this).start();
		// Clears the flag and records the current configuration, so the next
		// onConfigurationChanged compares against this instance's values.
		configChangesFlg = false;
		Configuration conf = this.getResources().getConfiguration();
		_orientation_ = conf.orientation;
		_keyboardHidden_ = conf.keyboardHidden;
		
		
				



		// Sized in pixels to the full display width and height.
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
				this.getWindowManager().getDefaultDisplay().getWidth(), this
						.getWindowManager().getDefaultDisplay().getHeight());
		View view = getLayoutInflater().inflate(
				R.layout.activity_main, null);
		// Appends activity_main to the window content. frAdTop and frAdBot are looked up
		// afterwards, so the findViewById calls below must stay after this call.
		addContentView(view, adParams);

		setUpAidAdController();

		

		// One dialog per activity instance. Its three buttons route to onClick; showPopup and
		// hiedPopup show and dismiss it.
		dialogPopup = new Dialog(this);
		dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPopup.setContentView(R.layout.popup);
		dialogPopup.findViewById(R.id.tvLink).setOnClickListener(this);
		dialogPopup.findViewById(R.id.tvNotShow).setOnClickListener(this);
		dialogPopup.findViewById(R.id.tvClose).setOnClickListener(this);
		frAdTop = findViewById(R.id.frAdTop);
		frAdBot = findViewById(R.id.frAdBot);

		// The controller built here is activated in onStart, which runs after onCreate.
		gfAppController = new GameFeatAppController();
		gfAppController.init(this.getContext());
		gfAppController.setRefreshInterval(30);
		
		// handler is static, so it is built only by the first onCreate in the process. It handles
		// messages on the main thread, which creates it here, and changes the frames of the
		// latest Righteye, the engine's current context.
		if(handler == null){
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					
					if(msg!=null){
						try{
							// A failed cast of getContext(), or a frame that is still null, throws
							// into the catch below, which only prints a stack trace.
							Righteye current = (Righteye) getContext();
							switch(msg.what){
							
							case HANDLER_SHOW_frAdTop:
								
								current.frAdTop.setVisibility(View.VISIBLE);
								
								break;
								
								
							case HANDLER_HIDE_frAdTop:
								
								current.frAdTop.setVisibility(View.GONE);
								
								break;	
							case HANDLER_SHOW_frAdBot:
								
								current.frAdBot.setVisibility(View.VISIBLE);
								
								break;
								
								
							case HANDLER_HIDE_frAdBot:
								
								current.frAdBot.setVisibility(View.GONE);
								
								break;	
			
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
			    }
			};
		}
		
		

	}
	/**
	 * Message codes read by handler; the values only need to be distinct.
	 */
	private final static int HANDLER_SHOW_frAdTop = 0;
	private final static int HANDLER_HIDE_frAdTop = 1;	
	private final static int HANDLER_SHOW_frAdBot = 5;
	private final static int HANDLER_HIDE_frAdBot = 4;	
	
	/**
	 * Sends a message instead of touching the view, so it can be called from any thread; the frame
	 * changes when the main thread handles the message.
	 */
	public void setVisibleFrAdTOP(boolean bool){
		Message msg = new Message();
		if(bool){
			msg.what = HANDLER_SHOW_frAdTop;
		}else{
			msg.what = HANDLER_HIDE_frAdTop;
		}
		handler.sendMessage(msg);
	}



	
	/**
	 * Static access to the context stored by the latest onCreate; returns null before any
	 * onCreate.
	 */
	public static Object getObject() {
		return jniContext;
	}
	
	/**
	 * Same as setVisibleFrAdTOP, but for the bottom frame, using codes 5 and 4.
	 */
	public void  setVisibleFrAdBot(boolean bool){
		Message msg = new Message();
		if(bool){
			msg.what = HANDLER_SHOW_frAdBot;
		}else{
			msg.what = HANDLER_HIDE_frAdBot;
		}
		handler.sendMessage(msg);
	
	}


	/**
	 * mLocalBroadcastManager must be set before registerReceiveGCM, which registers the receiver
	 * on it. The receiver is registered even when a stored id exists, so a later broadcast id
	 * still reaches loadData. Registration starts only when the stored id is empty.
	 */
	private void initialGCM() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		MyPreferenceManager preference = new MyPreferenceManager(this);
		notify_token = preference.getGCMResitrationId();
		registerReceiveGCM();
		if (TextUtils.isEmpty(notify_token)) {
			registerGcmIdIfNeed();
		}
	}

	/**
	 * Works from GCMRegistrar's cached id. With no id, it starts registration. With an id, it
	 * either re-reads it or, if the id is not yet marked as registered on the server, marks it so
	 * in a background task. No branch here calls loadData.
	 */
	private void registerGcmIdIfNeed() {
		Log.e("registerGcmIdIfNeed", "");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		notify_token = GCMRegistrar.getRegistrationId(this);
		if (TextUtils.isEmpty(notify_token)) {
			GCMRegistrar.register(this, "");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				notify_token = GCMRegistrar.getRegistrationId(this);
			} else {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						GCMRegistrar.setRegisteredOnServer(Righteye.this, true);

						return null;
					}

					protected void onPostExecute(Void result) {

					}
				}.execute();
			}
		}
	}

	/**
	 * Sends regid and the device's ANDROID_ID through GCMSAO.registGCM on a background thread;
	 * onPostExecute ignores the returned string.
	 */
	private void loadData(String regid) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return GCMSAO.registGCM(params[0], getDeviceId());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

			}

			private String getDeviceId() {
				return Settings.Secure.getString(Righteye.getContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

		}.execute(new String[] { regid });
	}

	/**
	 * Each broadcast with the register action replaces notify_token and passes the new id to
	 * loadData. unregisterReceiveGCM, called from onDestroy, removes this receiver.
	 */
	private void registerReceiveGCM() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"jp.evvolin.soft.gcm.register")) {
					notify_token = intent
							.getStringExtra("jp.evvolin.soft.gcm.data");
					loadData(notify_token);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"jp.evvolin.soft.gcm.register");
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
				intentFilter);

	}

	/**
	 * Does nothing when initialGCM never set the manager.
	 */
	private void unregisterReceiveGCM() {
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 方向、キーボードの表示非表示に変化があった場合の処理
		if (newConfig.orientation != _orientation_
				|| newConfig.keyboardHidden != _keyboardHidden_) {
			// The recorded values are not updated here, so the flag stays true until the next
			// onCreate, even if the configuration changes back.
			configChangesFlg = true;
		}
	}

	public int convertDp(int pixel) {
		Log.e("width=" + pixel + "density="
				+ (this.getResources().getDisplayMetrics().density), "");
		// With density 2.0, 720 px gives 360; with 1.5, 480. The result is truncated to int.
		return (int) (pixel / this.getResources().getDisplayMetrics().density);
	}

	public void show_ad() {
	}

	public void hide_pop_ad() {
	}

	public void showPopup() {

		// When called on the UI thread, runOnUiThread runs the task at once, so the empty catch
		// also swallows the task's exceptions. From another thread the task runs later, outside
		// the catch.
		try {
			((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads the preferences of the activity that getContext() returns and keeps
					// them in preferences, which onClick writes to. The dialog is shown only here,
					// so preferences is set before any button click reaches onClick.
					preferences = ((Activity) Righteye.getContext())
							.getPreferences(MODE_PRIVATE);
					boolean notshow = preferences.getBoolean(KEY_SHOW_POPUP,
							false);
					if (!notshow && dialogPopup != null
							&& !dialogPopup.isShowing()) {
						dialogPopup.show();
					}
				}
			});
			
		} catch (Exception e) {
		}
		
		
	}

	/**
	 * Not posted to the UI thread; onClick calls it from there.
	 */
	public void hiedPopup() {
		if (dialogPopup != null && dialogPopup.isShowing()) {
			dialogPopup.dismiss();
		}
	}

	/**
	 * Sets both frames directly, unlike the handler-based setters, so it must be called on the UI
	 * thread.
	 */
	public void setShowAd(boolean bool) {
		
		
		
		if (bool) {
			frAdTop.setVisibility(View.VISIBLE);
			frAdBot.setVisibility(View.VISIBLE);			


		} else {
			frAdTop.setVisibility(View.GONE);
			frAdBot.setVisibility(View.GONE);


		}
	}

	public void switchActivity(int idx, int type) {
		// Setting 0 makes the next onResume reset flag to 1 instead of calling exitgame, so coming
		// back from the share screen shows no ad. The flag stays 0 even when no bitmap is decoded
		// and no activity starts.
		flag = 0;


		Log.e("vao day khong", "vao day ko");

		Intent in = new Intent(getContext(), TwitterHelperActivity.class);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both branches append _a, so idx 3 gives the drawable name s3_a.
		String str = "s" + idx;
		switch (idx) {
		case 0:
			str += "_a";
			break;
		default:
			str += "_a";
			break;
		}
		int drawableId = getResources().getIdentifier(str, "drawable",
				getPackageName());
		// Resource型からBitmap型を取得する
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this first pass only fills outWidth and outHeight and
		// allocates no pixels. ImageUtil.calculateInSampleSize uses those sizes, and the second
		// pass decodes at the chosen sample size.
		BitmapFactory.decodeResource(getResources(), drawableId,
				options);
		options.inSampleSize = ImageUtil.calculateInSampleSize(this, options);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId,
				options);
		if (bitmap != null) {
			// path is null if writing the file failed, and that null is still passed as the
			// imagepath extra.
			path = createFileFromBitmapToSdCard(bitmap);
			in.putExtra("imagepath", path);
			in.putExtra("message", getResources()
					.getString(R.string.content_share));
			startActivity(in);
		}

	}

	/**
	 * Besides the optional alarm after the given seconds, it always sets ten alarms at 12-hour
	 * steps from 12 to 120 hours, each sending the content_put text to AlarmReciever. Every alarm
	 * has its own request code, and AlarmManager.set cancels an earlier alarm for an equal
	 * PendingIntent, so calling again moves each alarm instead of adding more. RTC alarms do not
	 * wake a sleeping device.
	 */
	public void pushNotification(int seconds, int hour, int timebegin,
			int timeend) {
		Log.e("pushNotification" + seconds, "");
		Calendar cal = Calendar.getInstance();
		Long time;
		GregorianCalendar gregCal = new GregorianCalendar(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), 12, 0);

		time = gregCal.getTimeInMillis();
		if (seconds > 0 && seconds < 10800) {
			// 60 sets the alarm one minute ahead, and the bound of 10800 keeps it under three hours.
			// A value of 0 or less, or 10800 and up, sets no alarm.
			time = new GregorianCalendar().getTimeInMillis() + seconds * 1000;

			Intent intentAlarm = new Intent(getContext(), AlarmReciever.class);
			intentAlarm.putExtra("string_1",
					getResources().getString(R.string.content_put));
			AlarmManager alarmManager = (AlarmManager) getContext()
					.getSystemService(ALARM_SERVICE);
			// Only this alarm uses request code 1.
			alarmManager.set(AlarmManager.RTC, time, PendingIntent.getBroadcast(
					getContext(), 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

		}

		Intent intentAlarm1 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm1.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager1 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		// The offsets use int arithmetic. The largest, 120 * 60 * 60 * 1000 = 432,000,000 ms,
		// stays below Integer.MAX_VALUE, and so does seconds * 1000 for any seconds under 10800.
		alarmManager1.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 12 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 2, intentAlarm1,
						PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intentAlarm2 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm2.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager2 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager2.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 24 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 3, intentAlarm2,
						PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intentAlarm3 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm3.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager3 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager3.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 36 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 4, intentAlarm3,
						PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intentAlarm4 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm4.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager4 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager4.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 48 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 5, intentAlarm4,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm5 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm5.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager5 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager5.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 60 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 6, intentAlarm5,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm6 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm6.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager6 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager6.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 72 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 7, intentAlarm6,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm15 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm15.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager15 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		// The 84-hour alarm uses request code 15, and the 96-hour alarm uses 8. The codes must
		// stay distinct, or the alarms would replace each other.
		alarmManager15.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 84 * 60 * 60 * 1000
				, PendingIntent.getBroadcast(getContext(), 15, intentAlarm15,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm8 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm8.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager8 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager8.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 96 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 8, intentAlarm8,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm9 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm9.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager9 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager9.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 108 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 9, intentAlarm9,
						PendingIntent.FLAG_UPDATE_CURRENT));
		Intent intentAlarm10 = new Intent(getContext(), AlarmReciever.class);
		intentAlarm10.putExtra("string_1",
				getResources().getString(R.string.content_put));
		AlarmManager alarmManager10 = (AlarmManager) getContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager10.set(AlarmManager.RTC, new GregorianCalendar()
				.getTimeInMillis() + 120 * 60 * 60 * 1000,
				PendingIntent.getBroadcast(getContext(), 10, intentAlarm10,
						PendingIntent.FLAG_UPDATE_CURRENT));
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);


	
	}

	/**
	 * Implemented in the native library loaded at class initialization; the interstitial close
	 * listener calls it.
	 */
	public native void print();

	public void changePosition(int idx) {

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5-6-5 bit RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public void linkURL(int idx) {
		// Every idx opens this same address, through whatever app handles ACTION_VIEW.
		String str = "http://android-apps.admatome.com/";
		switch (idx) {
		case 0:
			str = "http://android-apps.admatome.com/";
			break;
		default:
			break;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(str));
		startActivity(intent);

	}

	@Override
	protected void onStart() {
		if (gfAppController != null) {
			// Activates the GameFeat controller on every start, before super.onStart.
			gfAppController.activateGF(this, true, true, true);
		}
		super.onStart();
	}

	protected void setUpAidAdController() {

	}

	public void show_start_popup() {
		Log.e("show_start_popup", "");
		((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once, on the first call, with the activity that
				// getContext() returns at that time, and is reused afterwards.
				if (dialog == null) {
					dialog = new CommonDialog(
							(Activity) Righteye.getContext(),
							R.string.aler_message);
				}
				dialog.show();

				// Dismisses the reused dialog 5000 ms after the latest call shows it.
				if (startPopupHandler == null)
					startPopupHandler = new Handler();
				startPopupHandler.removeCallbacksAndMessages(null);
				startPopupHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 5000L);
			}
		});
	}



	/**
	 * Compresses the bitmap into memory first, then writes the bytes to a new time-stamped file in
	 * external storage. Returns the absolute path, or null on IOException.
	 */
	private String createFileFromBitmapToSdCard(Bitmap bitmap) {
		String fullPath = null;
		try {
			File temp = new File(Environment.getExternalStorageDirectory(),
					"kuma2" + System.currentTimeMillis() + ".jpg");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 50 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
			byte[] bitmapdata = bos.toByteArray();
			temp.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(temp);
			try {
				fos.write(bitmapdata);
			} finally {
				// Closing in finally releases the stream even when write throws; that IOException
				// then reaches the outer catch.
				fos.close();
			}
			fullPath = temp.getAbsolutePath();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return fullPath;

	}
	

	
	/**
	 * Shows the R_SPOT_ID ad on the UI thread; onResume calls this whenever flag is 1.
	 */
	public void exitgame() {
		Log.e("ExitGame", "");
		((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ImobileSdkAd.showAd(Righteye.this,R_SPOT_ID);

			}
		});
	}
	
	
	/**
	 * Shows the TEXT_POPUP_SPOT_ID ad, the spot that onCreate registers as full screen.
	 */
	public void loadADText(){
		Log.e("loadADText", "");
		((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImobileSdkAd.showAd(Righteye.this,TEXT_POPUP_SPOT_ID);

			}                                                                                     
		});
		
		
	}




	/**
	 * Opens the AMoAd wall activity with a key extra. Unlike switchActivity, it leaves flag at 1,
	 * so the onResume after returning shows the R_SPOT_ID ad.
	 */
	public void showAppPromoPopup() {
		Log.e("showAppPromoPopup", "");

		((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(
						Righteye.this,
						AMoAdSdkWallActivity.class);

				intent.putExtra("PM8EDSI8LCP21IYB", "YOUR_AMOAD_APP_KEY");
				startActivity(intent);
				return;
			}
		});
	}


	
	@Override
	public void onResume() {
		super.onResume();
		// flag starts at 1, so the first resume after launch also shows the ad.
		if(flag == 1){
			this.exitgame();
		}
		else{
			flag = 1;
		}   
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes the GCM receiver before the activity is torn down.
		unregisterReceiveGCM();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();

	}
	@Override
	public void onBackPressed(){
		Log.e("onBackPressed", "");
		((Activity) Righteye.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ImobileSdkAd.showAd(Righteye.this,INTERSTITIAL_SPOT_ID);

			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvLink:
			// commit saves synchronously, so later showPopup calls read true and skip the dialog.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_SHOW_POPUP, true);
			editor.commit();
			hiedPopup();
			break;

		case R.id.tvNotShow:
			// Only hides the dialog; showPopup can show it again.
			hiedPopup();
			break;
		case R.id.tvClose:
			// Opens linkURL(0), then hides the dialog, leaving the stored preference unchanged.
			linkURL(0);
			hiedPopup();
			break;
		default:
			break;

		}
	}



}
