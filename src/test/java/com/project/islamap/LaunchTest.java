/*
 * Tests what the splash screen leads to on a device placed at a fixed location. The first launch
 * must go to the tutorial. It must also leave the database with its default radius, all three
 * notification services flagged as running and no logged-in user. A second launch must go to the
 * login screen instead. With no active network, the splash must show the Internet Provider dialog.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MainLoginActivity;
import com.project.islamap.menu.SplashActivity;
import com.project.islamap.menu.TutorialActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchCreatesTheDatabaseAndShowsTheTutorialThenTheLogin() throws Exception {
		Screens.device(3.1390, 101.6869);
		// Screens.next returns the screen the splash started.
		assertTrue(Screens.next(Screens.start(SplashActivity.class, null)) instanceof TutorialActivity);

		DatabaseHandler db = new DatabaseHandler(Screens.app());
		// The expected defaults are radius id 4, whose value is "1".
		assertEquals(4, db.getActiveRadiusId());
		assertEquals("1", db.getActiveRadiusValue());
		assertTrue(db.isNotificationServiceRunning(DatabaseSpecification.ID_USER_LOCATION_SERVICE));
		assertTrue(db.isNotificationServiceRunning(DatabaseSpecification.ID_LOCATION_SERVICE));
		assertTrue(db.isNotificationServiceRunning(DatabaseSpecification.ID_PRAYER_TIME_SERVICE));
		assertFalse(db.isUserLoggedIn());

		// The app state is kept, so this run is no longer a first launch.
		assertTrue(Screens.next(Screens.start(SplashActivity.class, null)) instanceof MainLoginActivity);
	}

	@Test
	public void withoutNetworkTheInternetDialogShows() throws Exception {
		Screens.device(3.1390, 101.6869);
		ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what a connectivity check reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.start(SplashActivity.class, null);
		// The dialog appears asynchronously, so the test waits for it before reading its title.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("Internet Provider", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
