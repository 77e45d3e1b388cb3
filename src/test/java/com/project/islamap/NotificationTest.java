package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.Manifest;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.NotificationActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.Url;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class NotificationTest {

	@Test
	public void pushRegistrationAndEventsReachTheNotificationScreen() throws Exception {
		String email = "n" + System.nanoTime() + "@t.example";
		String oauth = Screens.user(email);
		Screens.loggedIn(0, oauth);
		int place = Screens.place(oauth, "Masjid Jamek " + email, 3.1490, 101.6958);
		int notif = Screens.call(new Url().PLACE_NEAR_NOTIF + "?oauth_key=" + oauth, null, "place_id", "" + place)
				.getInt("notification_id");

		// the splash opens the home screen with no email: the server refuses the device, so no registration id is kept
		ActivityController<MapSearchResultActivity> fromSplash = Robolectric.buildActivity(MapSearchResultActivity.class).setup();
		CountDownLatch registered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(registered::countDown);
		assertTrue(registered.await(30, TimeUnit.SECONDS));
		assertFalse(new DatabaseHandler(Screens.app()).isGcmTableHasData());
		fromSplash.pause().stop().destroy();

		// the login opens the home screen, which registers with GCM and stores the registration id
		final ActivityController<MapSearchResultActivity> home = Robolectric.buildActivity(MapSearchResultActivity.class,
				new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", email)).setup();
		final DatabaseHandler db = new DatabaseHandler(Screens.app());
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.isGcmTableHasData();
			}
		});
		Cursor c = db.getReadableDatabase().rawQuery("select registration_id from islammap_db_gcm", null);
		c.moveToFirst();
		assertEquals(GoogleCloudMessaging.getInstance(Screens.app()).register("YOUR_GCM_SENDER_ID"), c.getString(0));
		c.close();

		// an event pushed while the app is in front: the counter goes up and the notification screen lists it
		gcm(notif, "Talk after Isha tonight");
		final TextView counter = (TextView) home.get().findViewById(R.id.notification_count);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return counter.getText().toString().equals("1");
			}
		});
		Activity screen = openFromCounter(home.get());
		assertTrue(Screens.text(screen).contains("Event\nTalk after Isha tonight"));
		ViewGroup ad = (ViewGroup) screen.findViewById(R.id.adView);
		assertTrue(ad.isShown());
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

		// tapping the row fetches the detail from the server and shows it in the WebView dialog
		((ViewGroup) screen.findViewById(R.id.islammap_fragment_notification_id_list_ll)).getChildAt(0).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof WebView;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Places near you", shadowOf(dialog).getTitle());
		String url = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(Paths.get(url.substring(7)))).contains("Masjid Jamek " + email));

		// the same in the background: a system notification that opens the notification screen
		home.pause().stop();
		gcm(notif, "Coupon day");
		NotificationManager nm = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nm.getActiveNotifications().length == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
		ActivityController<NotificationActivity> opened = Robolectric.buildActivity(NotificationActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertTrue(Screens.text(opened.get()).contains("Event\nCoupon day"));

		// turned, the screen still shows the list once
		opened.recreate();
		assertEquals(1, ((ViewGroup) opened.get().findViewById(R.id.islammap_template_setting_id_placeholder_ll)).getChildCount());
		assertTrue(Screens.text(opened.get()).contains("Event\nCoupon day"));
	}

	/**
	 * Taps the notification counter. A device hands a receiver the Activity it was registered on and copies
	 * an intent's extras when it starts a screen; Robolectric hands the base context (let it start screens
	 * here) and passes the home's lists themselves, which the tap clears after (copied here first).
	 */
	static Activity openFromCounter(Activity home) throws Exception {
		ArrayList<Bundle> bundles = new ArrayList<Bundle>(MapSearchResultActivity.listBundle);
		ArrayList<Integer> types = new ArrayList<Integer>(MapSearchResultActivity.listTypeNotif);
		ApplicationInfo info = Screens.app().getApplicationInfo();
		int target = info.targetSdkVersion;
		info.targetSdkVersion = Build.VERSION_CODES.N;
		home.findViewById(R.id.islammap_template_id_notification_btn).performClick();
		info.targetSdkVersion = target;
		Intent started = shadowOf(home).getNextStartedActivity();
		started.putParcelableArrayListExtra("listBundle", bundles).putIntegerArrayListExtra("listTypeNotif", types);
		return Screens.start(NotificationActivity.class, started);
	}

	/** Delivers a GCM message as Google Play services does. */
	private static void gcm(int id, String message) {
		Screens.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.project.islamap.menu")
				.putExtra("push_notification_event", "2").putExtra("push_notification_event_message", message)
				.putExtra("push_notification_event_id", "" + id), Manifest.permission.C2D_MESSAGE);
	}
}
