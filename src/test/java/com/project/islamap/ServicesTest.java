package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.fragment.FragmentHomeMap;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.NotificationActivity;
import com.project.islamap.menu.R;
import com.project.islamap.service.LocationService;
import com.project.islamap.service.PrayTimeModule;
import com.project.islamap.service.PrayTimeService;
import com.project.islamap.service.UserLocationService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen's three services, each run as the system runs what the home screen starts; a round is a minute. */
@RunWith(AppRunner.class)
public class ServicesTest {

	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private final DatabaseHandler db = new DatabaseHandler(Screens.app());
	private final NotificationManager nm = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void stopServices() {
		for (ServiceController<?> s : services) {
			s.destroy();
		}
	}

	@Test
	public void userLocationFollowsTheDevice() throws Exception {
		home();
		location(21.4225, 39.8262);
		Screens.device(3.1579, 101.7123);
		run(UserLocationService.class);
		// the first round connects the location client, the second reads the device's location
		waitUpTo(130, new Callable<Boolean>() {
			public Boolean call() {
				return db.getUserLocationLatitude() == 3.1579;
			}
		});
		assertEquals(101.7123, db.getUserLocationLongitude(), 1e-9);
	}

	@Test
	public void nearbyPlacesShowOnceAndOpenOnTheMap() throws Exception {
		String oauth = home();
		double lat = 20 + Math.random() * 20, lon = -40 + Math.random() * 20;
		int a = Screens.place(oauth, "Masjid Pantai", lat + 0.002, lon);
		int b = Screens.place(oauth, "Kedai Halal", lat - 0.003, lon);
		Screens.place(oauth, "Far Away Mosque", lat + 0.02, lon);
		location(lat, lon);
		run(LocationService.class);

		// in front: the dialog of the places within the radius (1 km at install), stored and told to the server
		waitUpTo(75, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(Screens.text(home.get()).contains("Found 2 islammap place around you"));
		String ids = Math.min(a, b) + "," + Math.max(a, b);
		assertEquals(ids + ",", db.getDiffNotif());
		assertTrue(log("sendnotifplace.txt").contains("Successfully send notif near place and place list is " + ids));

		// "maps" reopens the home screen with the places as markers; the running services are not started again
		ActivityManager am = (ActivityManager) Screens.app().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> c : new Class<?>[] { UserLocationService.class, LocationService.class, PrayTimeService.class }) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(Screens.app(), c);
			running.add(info);
		}
		shadowOf(am).setServices(running);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notif_place_id_maps_btn).performClick();
		assertTrue(home.get().isFinishing());
		ActivityController<MapSearchResultActivity> map = Robolectric.buildActivity(MapSearchResultActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		assertEquals("[Kedai Halal, Masjid Pantai]", markers(map.get()));
		assertNull(shadowOf(Screens.app()).getNextStartedService());

		// the same places again, now in the background: nothing shows
		map.pause().stop();
		waitUpTo(70, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return log("locationplacelog.txt").split("IS RUNNING").length == 3;
			}
		});
		assertEquals(0, nm.getActiveNotifications().length);
		assertEquals(1, log("sendnotifplace.txt").split("\n").length);
	}

	@Test
	public void prayerTimeCountsOnTheHomeScreen() throws Exception {
		home();
		String time = prayerTimeInAMinute(21.4225);
		run(PrayTimeService.class);
		final TextView counter = (TextView) home.get().findViewById(R.id.notification_count);
		waitUpTo(70, new Callable<Boolean>() {
			public Boolean call() {
				return counter.getText().toString().equals("1");
			}
		});
		Activity list = NotificationTest.openFromCounter(home.get());
		assertTrue(Screens.text(list).contains("Islammap Prayer Time\nDhuhr " + time));
		((ViewGroup) list.findViewById(R.id.islammap_fragment_notification_id_list_ll)).getChildAt(0).performClick();
		assertEquals("Dhuhr " + time, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationSettingsSwitchTheServicesAndSetTheRadius() throws Exception {
		String oauth = home();
		home.get().findViewById(R.id.islammap_template_id_setting_btn).performClick();
		Activity settings = Screens.next(home.get());
		home.pause().stop();
		settings.findViewById(R.id.home_tab_settings_id_pushnotification_btn).performClick();
		ShadowLooper.idleMainLooper();
		settings.findViewById(R.id.islammap_fragment_setting_notif_id_islammap_place_sw).performClick();
		settings.findViewById(R.id.islammap_fragment_setting_notif_id_prayer_time_sw).performClick();
		assertFalse(db.isNotificationServiceRunning(DatabaseSpecification.ID_LOCATION_SERVICE));
		assertFalse(db.isNotificationServiceRunning(DatabaseSpecification.ID_PRAYER_TIME_SERVICE));

		// both off: at a prayer time and with a place around, nothing is asked or shown for a round
		prayerTimeInAMinute(30);
		Screens.place(oauth, "Masjid Satu", 30.002, db.getUserLocationLongitude());
		run(LocationService.class, PrayTimeService.class);
		Thread.sleep(64000);
		assertEquals(0, nm.getActiveNotifications().length);
		assertFalse(db.isDiffNotifTableHasData());

		// both on and a radius of 0.5 km: the next round shows the prayer and the one place within 0.5 km
		final String time = prayerTimeInAMinute(31);
		double lon = db.getUserLocationLongitude();
		int near = Screens.place(oauth, "Masjid Dekat", 31.003, lon);
		Screens.place(oauth, "Masjid Jauh", 31.007, lon);
		settings.findViewById(R.id.radius_btn).performClick();
		settings.findViewById(R.id.radius_0_5km).performClick();
		assertEquals("0.5", db.getActiveRadiusValue());
		settings.findViewById(R.id.islammap_fragment_setting_notif_id_islammap_place_sw).performClick();
		settings.findViewById(R.id.islammap_fragment_setting_notif_id_prayer_time_sw).performClick();
		assertTrue(db.isNotificationServiceRunning(DatabaseSpecification.ID_LOCATION_SERVICE));
		assertTrue(db.isNotificationServiceRunning(DatabaseSpecification.ID_PRAYER_TIME_SERVICE));
		waitUpTo(75, new Callable<Boolean>() {
			public Boolean call() {
				return nm.getActiveNotifications().length == 2;
			}
		});
		assertEquals(near + ",", db.getDiffNotif());
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			if ("Islammap Location".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				assertEquals("Found 1 islammap place around you", n.extras.getString(Notification.EXTRA_TEXT));
				assertEquals("[Masjid Dekat]", markers(Screens.start(MapSearchResultActivity.class, open)));
			} else {
				assertEquals("Pray time for Dhuhr " + time, n.extras.getString(Notification.EXTRA_TEXT));
				assertTrue(Screens.text(Screens.start(NotificationActivity.class, open)).contains("Dhuhr " + time));
			}
		}
	}

	@Test
	public void servicesStartedAgainRunOneRoundAMinuteAndThePrayerCheckMissesNoMinute() throws Exception {
		home();
		// started in the last second of a minute with Dhuhr in the minute after next (its second round), then started again
		while ((System.currentTimeMillis() + 900) % 60000 > 400) {
			Thread.sleep(20);
		}
		String time = prayerTimeAt(21.4225, System.currentTimeMillis() + 61000);
		run(UserLocationService.class, LocationService.class, PrayTimeService.class);
		for (ServiceController<?> s : services) {
			s.startCommand(0, 2);
		}
		Thread.sleep(64000);
		ShadowLooper.idleMainLooper();
		// so far (the second round of the prayer check) one round of each location service, and the prayer told once
		TextView counter = (TextView) home.get().findViewById(R.id.notification_count);
		String rounds = "";
		for (String service : new String[] { "USER LOCATION SERVICE", "LOCATION SERVICE" }) {
			int n = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(service)) {
				n += item.msg.equals("running") ? 1 : 0;
			}
			rounds += service + " " + n + ",";
		}
		assertEquals("USER LOCATION SERVICE 1,LOCATION SERVICE 1,prayer 1", rounds + "prayer " + counter.getText());
		assertTrue(Screens.text(NotificationTest.openFromCounter(home.get())).contains("Dhuhr " + time));
	}

	private ActivityController<MapSearchResultActivity> home;

	/** Logs a new user in and opens the home screen as the login does; returns the user's oauth key. */
	private String home() throws Exception {
		String email = "s" + System.nanoTime() + "@t.example";
		String oauth = Screens.user(email);
		Screens.loggedIn(0, oauth);
		home = Robolectric.buildActivity(MapSearchResultActivity.class,
				new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", email)).setup();
		return oauth;
	}

	/** Runs those of the services the app asked to start that are given, as the system does. */
	private void run(Class<?>... types) {
		for (Intent i; (i = shadowOf(Screens.app()).getNextStartedService()) != null;) {
			for (Class<?> type : types) {
				if (type.getName().equals(i.getComponent().getClassName())) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> s = (Class<? extends Service>) type;
					services.add(Robolectric.buildService(s, i).create().startCommand(0, 1));
				}
			}
		}
	}

	/** Stores the user's location as UserLocationService does (as if from an earlier round). */
	private void location(double lat, double lon) {
		DatabaseSpecification spec = new DatabaseSpecification();
		if (db.isUserLocationAvailable()) {
			db.update(spec.getTableUserLocation(), "lon", String.valueOf(lon), 1);
			db.update(spec.getTableUserLocation(), "lat", String.valueOf(lat), 1);
			return;
		}
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(1);
		row.add("01/01/2024, 00:00:00");
		row.add(String.valueOf(lon));
		row.add(String.valueOf(lat));
		db.insert(spec.getTableUserLocation(), spec.getColumnUserLocation(), row);
	}

	/**
	 * Stores a location at the given latitude whose Dhuhr is in the minute a service started now checks
	 * (its first round, at the start of the next minute); returns that time.
	 */
	private String prayerTimeInAMinute(double lat) throws Exception {
		while ((System.currentTimeMillis() / 1000 + 58) % 60 > 46) {
			Thread.sleep(500);
		}
		return prayerTimeAt(lat, System.currentTimeMillis() + 61000);
	}

	/** Stores a location at the given latitude whose Dhuhr is in the minute of the given time (Dhuhr moves 4 minutes a degree of longitude); returns that time. */
	private String prayerTimeAt(double lat, long time) throws Exception {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(time);
		int want = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
		double tz = TimeZone.getDefault().getOffset(at.getTimeInMillis()) / 3600000.0;
		PrayTimeModule m = new PrayTimeModule();
		m.setTimeFormat(m.Time24);
		double lon = 0;
		for (int i = 0; i < 9; i++) {
			String t = m.getPrayerTimes(at, lat, lon, tz).get(2);
			int d = ((Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3)) - want) % 1440 + 2160) % 1440 - 720;
			if (d == 0) {
				location(lat, lon);
				m.setTimeFormat(m.Time12);
				return m.getPrayerTimes(at, lat, lon, tz).get(2);
			}
			lon = (lon + d / 4.0 + 540) % 360 - 180;
		}
		throw new AssertionError("no longitude found");
	}

	private static String markers(Activity home) {
		SupportMapFragment map = (SupportMapFragment) ((MapSearchResultActivity) home).getSupportFragmentManager()
				.findFragmentByTag(FragmentHomeMap.MAP_AREA_TAG);
		TreeSet<String> titles = new TreeSet<String>();
		for (Marker marker : map.getMap().getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles.toString();
	}

	private static String log(String name) throws Exception {
		File f = new File(new File(Environment.getExternalStorageDirectory(), "islamap"), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	private static void waitUpTo(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}
}
