/*
 * Hosts the app's main screen: map, share and friend tabs are swapped into one placeholder, and
 * header buttons open settings and notifications. onStart starts the user-location, location and
 * prayer-time services if they are not running. It then registers three broadcast receivers, which
 * onStop unregisters. Location broadcasts open a dialog, while prayer-time and event broadcasts
 * raise a badge count and queue their extras in static lists that the notification button hands to
 * NotificationActivity. On first run, a background task registers the device with GCM, posts the
 * token to a server and stores it locally on HTTP 200.
 */
package com.project.islamap.menu;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.fragment.FragmentHomeMap;
import com.project.islamap.fragment.FragmentShare1;
import com.project.islamap.fragment.FragmentsHomeFriends;
import com.project.islamap.menu.settings.SettingMainActivity;
import com.project.islamap.models.Place;
import com.project.islamap.notifications.DialogPushNotificationPlace;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.notifications.TypeNotificationEvent;
import com.project.islamap.rest.RestClient;
import com.project.islamap.service.LocationService;
import com.project.islamap.service.PrayTimeService;
import com.project.islamap.service.UserLocationService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MapSearchResultActivity extends FragmentActivity implements View.OnClickListener {

	protected LinearLayout btnHome;
	protected LinearLayout btnShare;
	protected LinearLayout btnFriend;

	protected LinearLayout btnSetting;
	/**
	 * Static so the static newNotification can replace its click listener without an activity
	 * reference.
	 */
	protected static FrameLayout btnNotif;
	/**
	 * Set in onCreate and returned by getInstance; newDialog reaches the fragment manager through
	 * it, so it is null until the first onCreate.
	 */
	static MapSearchResultActivity homePageActivity;
	private FragmentManager fm;
	protected LocationReceiver receiver;
	protected PrayTimeReceiver receiverPrayTime;
	protected EventReceiver receiverEvent;
	/**
	 * listBundle and listTypeNotif are parallel lists: entry i of each belongs to the same
	 * notification, since newNotification appends to both and the badge click clears both.
	 */
	public static ArrayList<Bundle> listBundle = new ArrayList<Bundle>();
	public static ArrayList<Integer> listTypeNotif = new ArrayList<Integer>();
	/**
	 * Holds the unread count as text that newNotification parses, so it must stay a decimal
	 * integer string, e.g. "2" becomes "3".
	 */
	protected static TextView notifTotal;
	/**
	 * Created on the main looper in registerGCM so regGcm can post toasts from its background
	 * thread.
	 */
	private Handler handler;
	/**
	 * Read from the launching intent only when no GCM id is stored, and sent as the "email"
	 * parameter of the device registration.
	 */
	private String email;
	private FragmentShare1 fragmentShare1;
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	private static String SHARE1_TAG = "SHARE1";
	private static String FRIEND_TAG = "FRIEND_FRAGMENT";
	private Fragment map;
	private Fragment fragShare;
	private Fragment friend;
	private Place place;

	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flags on the services: true while this activity is in the foreground,
		// reset to false in onPause.
		LocationService.isAppRunningForeground = true;
		PrayTimeService.isAppRunningForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocationService.isAppRunningForeground = false;
		PrayTimeService.isAppRunningForeground = false;
	}

	@Override
	protected void onStop() {
		// the receivers registered in onStart
		unregisterReceiver(receiver);
		unregisterReceiver(receiverPrayTime);
		unregisterReceiver(receiverEvent);
		super.onStop();
	}

	/**
	 * Prefixes the simple name with the service package, e.g. "LocationService" becomes
	 * "com.project.islamap.service.LocationService", and returns true on the first running service
	 * whose class name matches, false if none does.
	 */
	private boolean isMyServiceRunning(String serviceClass) {
		boolean serviceStatus = false;
		String className = "com.project.islamap.service" + "." + serviceClass;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				serviceStatus = true;
				break;
			}
		}
		return serviceStatus;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each service gets a start request only if it is not already running, so returning to
		// this activity does not send repeated starts.
		if (!isMyServiceRunning("UserLocationService")) {
			Intent userLocation = new Intent();
			userLocation.setClass(getApplicationContext(), UserLocationService.class);
			startService(userLocation);
			System.out.println("user location service started");
		}

		if (!isMyServiceRunning("LocationService")) {
			Intent posLoc = new Intent();
			posLoc.setClass(getApplicationContext(), LocationService.class);
			startService(posLoc);
			System.out.println("location service started");
		}

		if (!isMyServiceRunning("PrayTimeService")) {
			Intent prayTime = new Intent();
			prayTime.setClass(getApplicationContext(), PrayTimeService.class);
			startService(prayTime);
			System.out.println("pray service started");
		}

		// Each filter's action is the receiver's canonical class name plus the default category; a
		// broadcast must carry that action to arrive, and only does while the activity is started.
		IntentFilter filter = new IntentFilter(LocationReceiver.RESPONSE);
		receiver = new LocationReceiver();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);

		IntentFilter filterPrayTime = new IntentFilter(PrayTimeReceiver.RESPONSE);
		receiverPrayTime = new PrayTimeReceiver();
		filterPrayTime.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiverPrayTime, filterPrayTime);

		IntentFilter filterEvent = new IntentFilter(EventReceiver.RESPONSE);
		receiverEvent = new EventReceiver();
		filterEvent.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiverEvent, filterEvent);

		registerGCM();
	}

	private void registerGCM() {
		handler = new Handler(Looper.getMainLooper());
		String SENDER_ID = "YOUR_GCM_SENDER_ID";
		if (this.checkPlayServices()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(getApplicationContext());
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			// Registration runs only while the local GCM table is empty, so once a token is stored
			// later starts skip it.
			boolean dbStatus = db.isGcmTableHasData();

			if (!dbStatus) {
				// Read before the task starts because registerDevice reads this field from the
				// background thread.
				email = this.getIntent().getStringExtra("email");

				// register device id to gcm server on background thread
				new regGcm(gcm, getApplicationContext(), SENDER_ID).execute();
			} else {
				System.out
						.println("gcm register id has been available in local db");
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * */
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS; a user-recoverable error also shows the Play Services
		// error dialog with request code 9000, and any failure makes registerGCM skip
		// registration.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public static MapSearchResultActivity getInstance() {
		return homePageActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_template);
		// Publishes this instance for the static notification and dialog helpers.
		homePageActivity = this;
		place = new Place();

		notifTotal = (TextView) this
				.findViewById(R.id.notification_count);
		btnSetting = (LinearLayout) this
				.findViewById(R.id.islammap_template_id_setting_btn);
		btnNotif = (FrameLayout) this
				.findViewById(R.id.islammap_template_id_notification_btn);
		btnHome = (LinearLayout) this
				.findViewById(R.id.islammap_template_id_footer_home_btn);
		btnShare = (LinearLayout) this
				.findViewById(R.id.islammap_template_id_footer_share_btn);
		btnFriend = (LinearLayout) this
				.findViewById(R.id.islammap_template_id_footer_friend_btn);

		btnSetting.setOnClickListener(this);
		btnNotif.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnFriend.setOnClickListener(this);

		fm = getSupportFragmentManager();
		fragmentShare1 = new FragmentShare1();

		// init main fragment
		map = new FragmentHomeMap();
		// The map fragment gets the launching intent's extras as its arguments.
		map.setArguments(this.getIntent().getExtras());
		fragShare = new FragmentShare1();
		friend = new FragmentsHomeFriends();

		// set arraylist Fragment in order to give id
		listFragment.add(map);
		listFragment.add(friend);
		listFragment.add(fragShare);

		// show map fragment; a recreated activity gets back the one it had
		if (savedInstanceState == null) {
			showFragment(map, btnHome);
		} else {
			activeTab(btnHome.getId());
		}
	}
	
	public Place getPlace() {
		return this.place;
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id against each button; an id matching none does nothing.
		int id = v.getId();

		if (id == btnHome.getId()) // home
		{
			activeTab(btnHome.getId());
			// Reuses a fragment tagged "MAP" if one exists; the first map is added by showFragment
			// with an empty tag, so the first home click creates a new FragmentHomeMap.
			FragmentHomeMap fragMap = (FragmentHomeMap) getSupportFragmentManager()
					.findFragmentByTag("MAP");
			if (fragMap == null) {
				fragMap = new FragmentHomeMap();
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(
					R.id.islammap_home_base_map_list_id_placeholder_ll,
					fragMap, "MAP");
			// Every tab switch is pushed on the back stack, so Back undoes tab switches one by
			// one.
			fragmentTransaction.addToBackStack("MAP");
			fragmentTransaction.commit();
		} else if (id == btnShare.getId()) // share
		{
			activeTab(btnShare.getId());
			// The share tab always gets a fresh instance, unlike home and friend, which are looked
			// up by tag.
			FragmentShare1 fragShare1 = new FragmentShare1();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(
					R.id.islammap_home_base_map_list_id_placeholder_ll,
					fragShare1, SHARE1_TAG);
			fragmentTransaction.addToBackStack("");
			fragmentTransaction.commit();
		} else if (id == btnFriend.getId()) // friend
		{
			activeTab(btnFriend.getId());
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			String activeUser = db.selectActiveUser();
			db.close();

			// The bracket makes the split use a literal '|', so "abc1|x" yields "abc1".
			String via = activeUser.split("[|]")[0].toString();
			Integer.parseInt(via.substring(via.length() - 1));

			FragmentsHomeFriends fragFriends = (FragmentsHomeFriends) getSupportFragmentManager()
					.findFragmentByTag(FRIEND_TAG);
			if (fragFriends == null) {
				fragFriends = new FragmentsHomeFriends();
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(
					R.id.islammap_home_base_map_list_id_placeholder_ll,
					fragFriends, FRIEND_TAG);
			fragmentTransaction.addToBackStack(FRIEND_TAG);
			fragmentTransaction.commit();
		} else if (id == btnSetting.getId()) // setting
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SettingMainActivity.class);
			startActivity(intent);
		} else if (id == btnNotif.getId()) // notification
		{
			// Default handler until the first newNotification replaces this listener with one that
			// also passes the queued notifications.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NotificationActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Attaches the fragment if it is already added; otherwise adds it to the placeholder with an
	 * empty tag and a back-stack entry. Either way its tab is then highlighted.
	 */
	private void showFragment(Fragment frag, LinearLayout btn) {
		getFragmentManager().executePendingTransactions();
		if (frag.isAdded()) {
			getSupportFragmentManager().beginTransaction().attach(frag)
					.commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.islammap_home_base_map_list_id_placeholder_ll,
							frag, "").addToBackStack("").commit();
		}
		activeTab(btn.getId());
	}

	/**
	 * Gives the active drawable to the tab whose id matches and the default drawable to the other
	 * two; an id outside the three tabs leaves none highlighted.
	 */
	private void activeTab(int id) {
		for (int vId : new int[] { btnHome.getId(), btnShare.getId(),
				btnFriend.getId() }) {
			if (id == vId) {
				findViewById(vId).setBackground(
						getResources().getDrawable(
								R.drawable.img_btn_home_active));
			} else {
				findViewById(vId).setBackground(
						getResources().getDrawable(R.drawable.view_btn_home));
			}
		}
	}

	/**
	 * Static because the static receivers call it; it works on the static badge, button and lists
	 * set in onCreate.
	 */
	public static void newNotification(final Context context, Intent intent,
			int typeNotif) {

		int total = Integer.parseInt(notifTotal.getText().toString()) + 1;

		listBundle.add(intent.getExtras());
		listTypeNotif.add(typeNotif);
		notifTotal.setText(String.valueOf(total));
		notifTotal.bringToFront();
		notifTotal.setVisibility(View.VISIBLE);

		// Each call installs a new listener. A click resets the badge to "0", starts
		// NotificationActivity with both queued lists and a home-page flag, and then empties the
		// lists.
		btnNotif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifTotal.setVisibility(View.GONE);
				notifTotal.setText("0");

				Intent intentNotif = new Intent();
				intentNotif.setClass(context, NotificationActivity.class);
				intentNotif.putParcelableArrayListExtra("listBundle",
						listBundle);
				intentNotif.putIntegerArrayListExtra("listTypeNotif",
						listTypeNotif);

				intentNotif.putExtra("push_notification_from_home_page", true);
				context.startActivity(intentNotif);

				listBundle.clear();
				listTypeNotif.clear();
			}
		});
	}

	/**
	 * Shows the place dialog with the broadcast's extras, using the fragment manager of the
	 * instance stored in onCreate.
	 */
	public static void newDialog(Intent intent) {
		DialogPushNotificationPlace dialog = new DialogPushNotificationPlace();
		dialog.setArguments(intent.getExtras());
		dialog.show(MapSearchResultActivity.getInstance()
				.getSupportFragmentManager(), "a");
	}

	// location notification
	public static class LocationReceiver extends BroadcastReceiver {
		/**
		 * The action string is this class's canonical name,
		 * "com.project.islamap.menu.MapSearchResultActivity.LocationReceiver", and senders must
		 * use the same value.
		 */
		public static final String RESPONSE = LocationReceiver.class
				.getCanonicalName();

		@Override
		public void onReceive(Context context, Intent intent) {
			newDialog(intent);
		}
	}

	// prayer time notification
	public static class PrayTimeReceiver extends BroadcastReceiver {
		public static final String RESPONSE = PrayTimeReceiver.class
				.getCanonicalName();

		@Override
		public void onReceive(Context context, Intent intent) {
			// Prayer-time notifications are queued with type 0.
			newNotification(context, intent, 0);
		}
	}

	// event notification
	public static class EventReceiver extends BroadcastReceiver {
		public static final String RESPONSE = EventReceiver.class
				.getCanonicalName();

		@Override
		public void onReceive(Context context, Intent intent) {
			// The event type is parsed from a string constant, so that constant must hold a
			// decimal integer.
			newNotification(
					context,
					intent,
					Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_EVENT));
		}
	}

	/**
	 * Inner, not static, so it can use the activity's handler, email and getSystemService from the
	 * background thread.
	 */
	class regGcm extends AsyncTask<Void, Void, String> {
		private GoogleCloudMessaging gcm;
		private String SENDER_ID;
		private Context context;

		public regGcm(GoogleCloudMessaging gcm, Context context, String SENDER_ID) {
			this.gcm = gcm;
			this.context = context;
			this.SENDER_ID = SENDER_ID;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when registration throws; the result is not used beyond the default
			// onPostExecute.
			String msg = "";
			try {
				// Falls back to fetching the GCM instance if the constructor was given null.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				String regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID = " + regid;

				// register the device on the server; the registration id is stored to the local db
				// once the server accepts it, so a rejected registration is tried again
				registerDevice(regid);
			} catch (final IOException ex) {
				// The IOException message is shown as a toast on the main thread through the
				// handler, and no token is stored.
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastMessage toast = new ToastMessage(context);
						toast.show(ex.getMessage());
					}
				});
			}
			return msg;
		}

		private void registerDevice(String regid) {
			// The device id comes from TelephonyManager and is sent together with the GCM token.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceId = tm.getDeviceId();

			String url = "https://test.example/api/device/register/json";
			RestClient client = new RestClient(url, context, true);
			// Posts device_type "0", the device id, the email from the launching intent and the
			// GCM token.
			client.AddParam("device_type", "0");
			client.AddParam("device_id", deviceId);
			client.AddParam("email", email);
			client.AddParam("device_token", regid);

			try {
				client.Execute(RestClient.RequestMethod.POST);
				client.getResponse();
				if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
					storeRegistrationIdToLocalDb(regid);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
			} catch (final Exception ex) {
				// Any exception from the request is printed and shown as a toast, and nothing is
				// stored.
				ex.printStackTrace();
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastMessage toast = new ToastMessage(context);
						toast.show(ex.getMessage());
					}
				});
			}
		}

		private void storeRegistrationIdToLocalDb(String regid) {
			DatabaseHandler db = new DatabaseHandler(context);
			DatabaseSpecification ds = new DatabaseSpecification();

			// Writes the token into the first GCM column; after this, isGcmTableHasData makes
			// registerGCM skip registration.
			db.insert(ds.getTableGcm(), ds.getColumngGcm()[0]
					.toString(), regid);
		}

	}
}
