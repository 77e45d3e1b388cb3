/*
 * Drives the app's older screens through Robolectric against the server that Screens.call reaches:
 * keyword search with its result and details, the user home and map-list tab hosts, map markers
 * and the result list, profile and password dialogs, settings after rotation, and registration.
 * The helpers create a fresh logged-in user, publish places with one photo, and poll until a
 * screen or fragment appears. Each test tags its places with a System.nanoTime suffix, so a
 * keyword search finds only the places that test created. Screen changes are checked by reading
 * intents from the activity's shadow, mostly without starting the next screen.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.project.islamap.fragment.FragmentsHomeFriends;
import com.project.islamap.fragment.FragmentsHomeMain;
import com.project.islamap.fragment.FragmentsHomePhotos;
import com.project.islamap.fragment.FragmentsHomeSettings;
import com.project.islamap.fragment.map.FragmentMapResultArea;
import com.project.islamap.fragment.map.FragmentMapResultList;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.HomeBaseMapListActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.menu.login.UserLoginIslammapActivity;
import com.project.islamap.menu.settings.SettingMainActivity;
import com.project.islamap.menu.settings.SettingMyProfileActivity;
import com.project.islamap.menu.settings.SettingMyProfileUpdateActivity;
import com.project.islamap.menu.settings.SettingNotificationActivity;
import com.project.islamap.parameter.Url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class OlderScreensTest {

	/**
	 * Base64 text sent unchanged as the request body of every photo upload that place makes.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	/** Logs a new user in and returns its oauth key. */
	private static String login() throws Exception {
		// The nanoTime part makes each call register a new address, so no call reuses an earlier
		// account.
		String oauth = Screens.user("o" + System.nanoTime() + "@t.example");
		Screens.loggedIn(0, oauth);
		return oauth;
	}

	/** Publishes a place with one photo. */
	private static void place(String oauth, String name, String category, double lat, double lon) throws Exception {
		// All fields are strings except the coordinates; the address and description are derived
		// from the name so tests can assert them without keeping them.
		JSONObject p = new JSONObject().put("place_name", name).put("place_address", name + " Street 1")
				.put("place_town", "Kuala Lumpur").put("place_country", "Malaysia").put("place_lat", lat)
				.put("place_long", lon).put("place_category", category).put("place_strict", "1")
				.put("place_description", "About " + name);
		// The publish response's place_id is needed to build the upload URL, so the photo can only
		// be sent after the place exists.
		int id = Screens.call(new Url().PLACE_PUBLISH + "?oauth_key=" + oauth, p.toString()).getInt("place_id");
		Screens.call(new Url().PLACE_UPLOAD + "?oauth_key=" + oauth + "&place_id=" + id, PNG);
	}

	/** Waits for the screen that this one starts, without starting it. */
	private static Intent started(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// The lambda cannot assign a local, so a one-element array carries the intent out;
		// getNextStartedActivity removes the intent it returns, so two calls in a row wait for two
		// separate launches.
		Screens.waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0];
	}

	private static String startedName(Activity from) throws Exception {
		return started(from).getComponent().getClassName();
	}

	private static Fragment shown(FragmentActivity a, int container, Class<?> type) throws Exception {
		// Polls for the expected type and not just any fragment, because the container still holds
		// the previous fragment until the replace transaction runs.
		Screens.waitFor(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(container)));
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	/** Types a query into the home tab's search (FragmentsHomeMain) and waits for the map screen. */
	private static void homeSearch(Activity home, String query) throws Exception {
		((EditText) home.findViewById(R.id.islammap_fragment_home_main_id_tools_search_et)).setText(query);
		home.findViewById(R.id.islammap_fragment_home_main_id_tools_search_btn).performClick();
		// Only the launch intent is checked; the map screen itself is never started here.
		assertEquals(MapSearchResultActivity.class.getName(), startedName(home));
	}

	@Test
	public void searchListsTheCategorysPlacesAndARowShowsItsSummary() throws Exception {
		// The unique k prefix keeps results from other runs out of the keyword search.
		String oauth = login(), k = "k" + System.nanoTime();
		place(oauth, k + " Grill", "0", 3.14, 101.69);
		// Same coordinates as the Grill but category "2"; spinner position 2 below is expected to
		// keep only this place, which is why exactly one row is asserted.
		place(oauth, k + " Mosque", "2", 3.14, 101.69);
		SearchActivity search = Screens.start(SearchActivity.class, null);
		((Spinner) search.findViewById(R.id.islammap_search_id_category_dropdown)).setSelection(2);
		Screens.waitFor(() -> true);
		((EditText) search.findViewById(R.id.islammap_search_id_keyword_et)).setText(k);
		search.findViewById(R.id.islammap_search_id_search_btn).performClick();

		Activity result = Screens.next(search);
		ViewGroup rows = (ViewGroup) result.findViewById(R.id.islammap_search_result_id_list_ll);
		// One row proves the category filter dropped the Grill even though its name also contains
		// k.
		assertEquals(1, rows.getChildCount());
		assertTrue(Screens.text(result).startsWith(k + " Mosque\n"));
		rows.getChildAt(0).performClick();

		Activity details = Screens.next(result);
		assertTrue(details instanceof SearchDetailsActivity);
		// Screens.text joins the visible texts with newlines, so this checks both the values and
		// their order: name, then each label followed by its value.
		assertTrue(Screens.text(details).contains(k + " Mosque\n" + "Address\n" + k + " Mosque Street 1\n"
				+ "Town\nKuala Lumpur\nCountry\nMalaysia\nDescription\nAbout " + k + " Mosque\n"));
		details.findViewById(R.id.gobacklogin).performClick();
		// The details screen's back button leads to the login screen, not back to the result list.
		assertEquals(UserLoginIslammapActivity.class.getName(), startedName(details));
	}

	@Test
	public void searchRefusedByTheServerToastsItsErrorAndStays() throws Exception {
		// A key no account owns, so the server refuses the search.
		Screens.loggedIn(0, "unknown" + System.nanoTime());
		SearchActivity search = Screens.start(SearchActivity.class, null);
		((EditText) search.findViewById(R.id.islammap_search_id_keyword_et)).setText("x");
		search.findViewById(R.id.islammap_search_id_search_btn).performClick();
		// The server's error message is shown as a toast unchanged.
		Screens.waitFor(() -> "Invalid oauth key".equals(ShadowToast.getTextOfLatestToast()));
		// Null means the search screen opened nothing and stays in front.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void olderHomeSearchesKeepsPlacesAndPhotosAndShowsEachTab() throws Exception {
		String oauth = login(), k = "h" + System.nanoTime();
		place(oauth, k + " Cafe", "0", 3.14, 101.69);
		UserHomeActivity home = Screens.start(UserHomeActivity.class, null);
		homeSearch(home, k);
		// FragmentsHomeMain keeps search results in static lists; each row holds the place name at
		// index 1.
		assertEquals(1, FragmentsHomeMain.data.size());
		assertEquals(k + " Cafe", FragmentsHomeMain.data.get(0).get(1));
		assertEquals(1, FragmentsHomeMain.photo.size());
		assertTrue(FragmentsHomeMain.photo.get(0) != null);

		int c = R.id.home_id_placeholder_ll;
		home.findViewById(R.id.home_id_photo_tab_button).performClick();
		ViewGroup photos = (ViewGroup) shown(home, c, FragmentsHomePhotos.class).getView()
				.findViewById(R.id.islammap_fragment_home_photos_id_list_ll);
		// Two children: the first is hidden and the second shows the photo.
		assertEquals(2, photos.getChildCount());
		assertEquals(View.GONE, photos.getChildAt(0).getVisibility());
		// Reference equality: the photos tab shows the very Bitmap held in
		// FragmentsHomeMain.photo, not a reloaded copy.
		assertTrue(((BitmapDrawable) ((ImageView) photos.getChildAt(1)).getDrawable()).getBitmap() == FragmentsHomeMain.photo.get(0));
		home.findViewById(R.id.home_id_friend_tab_button).performClick();
		shown(home, c, FragmentsHomeFriends.class);
		home.findViewById(R.id.home_id_setting_tab_button).performClick();
		Fragment settings = shown(home, c, FragmentsHomeSettings.class);
		settings.getView().findViewById(R.id.home_tab_settings_id_myprofile_btn).performClick();
		// Each startedName consumes one intent, so the profile launch must be read before the
		// notification button is tapped.
		assertEquals(SettingMyProfileActivity.class.getName(), startedName(home));
		settings.getView().findViewById(R.id.home_tab_settings_id_pushnotification_btn).performClick();
		assertEquals(SettingNotificationActivity.class.getName(), startedName(home));
	}

	@Test
	public void olderHomeRecreatedShowsOnlyTheTabItShowedBefore() throws Exception {
		login();
		ActivityController<UserHomeActivity> screen = Robolectric.buildActivity(UserHomeActivity.class).setup();
		int c = R.id.home_id_placeholder_ll;
		screen.get().findViewById(R.id.home_id_setting_tab_button).performClick();
		shown(screen.get(), c, FragmentsHomeSettings.class);
		// recreate destroys the activity and builds a new one from its saved state, as a rotation
		// does.
		screen.recreate();
		shown(screen.get(), c, FragmentsHomeSettings.class);
		// One child means the restored settings fragment was not added a second time on top of the
		// saved one.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(c)).getChildCount());
	}

	@Test
	public void olderMapListOpensWithTheSearchAndItsTabsShowSettingsPhotosFriends() throws Exception {
		login();
		// opened from a notification, then covered by a dialog and back
		ActivityController<HomeBaseMapListActivity> screen = Robolectric.buildActivity(HomeBaseMapListActivity.class,
				new Intent(Screens.app(), HomeBaseMapListActivity.class).putExtra("notif_id", 1)).setup();
		// Pausing and resuming after setup stands for the screen being covered by a dialog and
		// shown again.
		HomeBaseMapListActivity home = screen.pause().resume().get();
		int c = R.id.islammap_home_base_map_list_id_placeholder_ll;
		shown(home, c, FragmentsHomeMain.class);
		// The main fragment must be added exactly once even after the notification launch and the
		// pause/resume.
		assertEquals(1, MapTest.added(home, FragmentsHomeMain.class));
		home.findViewById(R.id.islammap_home_base_map_list_id_home_btn).performClick();
		shown(home, c, FragmentsHomeSettings.class);
		home.findViewById(R.id.islammap_home_base_map_list_id_photos_btn).performClick();
		shown(home, c, FragmentsHomePhotos.class);
		home.findViewById(R.id.islammap_home_base_map_list_id_friends_btn).performClick();
		shown(home, c, FragmentsHomeFriends.class);
		// Runs the rest of the lifecycle so teardown of the map-list screen is also exercised.
		screen.pause().stop().destroy();
	}

	@Test
	public void searchResultsShowAsMarkersAndTheListOpensAPlacesDetails() throws Exception {
		String oauth = login(), k = "m" + System.nanoTime();
		// North and South differ in both coordinates so the camera bounds below have two distinct
		// corners.
		place(oauth, k + " North", "0", 3.20, 101.70);
		place(oauth, k + " South", "0", 3.10, 101.60);
		HomeBaseMapListActivity home = Screens.start(HomeBaseMapListActivity.class, null);
		homeSearch(home, k);
		int c = R.id.islammap_home_base_map_list_id_placeholder_ll;
		// The area fragment is put into the placeholder directly rather than through a tab button.
		home.getSupportFragmentManager().beginTransaction().replace(c, new FragmentMapResultArea()).commit();
		Fragment area = shown(home, c, FragmentMapResultArea.class);

		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.islammap_fragment_map_id_maps_area)).getMap();
		List<String> markers = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// Each marker becomes "title|snippet|lat,lon", so order, text and position are
			// compared in one assertion.
			markers.add(m.getTitle() + "|" + m.getSnippet() + "|" + m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		assertEquals(Arrays.asList(k + " North|" + k + " North Street 1|3.2,101.7",
				k + " South|" + k + " South Street 1|3.1,101.6"), markers);
		LatLngBounds b = map.getCameraPosition().getBounds();
		// The bounds equal exactly the two markers' corners, southwest 3.1,101.6 and northeast
		// 3.2,101.7, so the camera is fitted to the results.
		assertEquals("3.1,101.6 3.2,101.7", b.southwest.latitude + "," + b.southwest.longitude + " "
				+ b.northeast.latitude + "," + b.northeast.longitude);

		area.getView().findViewById(R.id.islammap_fragment_map_area_id_tools_flip_list_btn).performClick();
		ViewGroup rows = (ViewGroup) shown(home, c, FragmentMapResultList.class).getView()
				.findViewById(R.id.islammap_fragment_map_list_id_list_ll);
		assertEquals(2, rows.getChildCount());
		// offline: the tapped row's request fails and the list stays
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			rows.getChildAt(0).performClick();
			MapTest.toast("No answer from the server");
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// After the failed request no details screen was started.
		assertNull(shadowOf(home).getNextStartedActivity());
		rows.getChildAt(1).performClick();
		// Once the proxy is cleared the second row's request succeeds and launches the details
		// screen.
		Intent intent = started(home);
		assertEquals(HomeBaseDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent carries the place, so the details screen is started with it to read
		// its text.
		String details = Screens.text(Screens.start(HomeBaseDetailsActivity.class, intent));
		assertTrue(details, details.contains(k + " South\n") && details.contains(k + " South Street 1\n"));
	}

	@Test
	public void profileSettingsGoBackAndUpdateOpensTheChangePasswordDialog() throws Exception {
		SettingMyProfileActivity profile = Screens.start(SettingMyProfileActivity.class, null);
		profile.findViewById(R.id.settings_myprofile_id_update_btn).performClick();
		SettingMyProfileUpdateActivity update = (SettingMyProfileUpdateActivity) Screens.next(profile);
		// Both buttons are tried in turn; each must close the dialog.
		for (int button : new int[] { R.id.settings_myprofile_update_dialog_chpw_id_ok_btn,
				R.id.settings_myprofile_update_dialog_chpw_id_cancel_btn }) {
			update.findViewById(R.id.settings_myprofile_update_id_chpw_btn).performClick();
			// The dialog is found by its fragment tag "ChangePassword"; the loop reopens it each
			// time.
			Screens.waitFor(() -> update.getSupportFragmentManager().findFragmentByTag("ChangePassword") != null);
			DialogFragment dialog = (DialogFragment) update.getSupportFragmentManager().findFragmentByTag("ChangePassword");
			assertTrue(dialog.getDialog().isShowing());
			dialog.getView().findViewById(button).performClick();
			Screens.waitFor(() -> update.getSupportFragmentManager().findFragmentByTag("ChangePassword") == null);
			// After dismissal the fragment may no longer hold a dialog, so null counts as closed.
			assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
		}
		profile.findViewById(R.id.settings_myprofile_id_back_btn).performClick();
		assertEquals(SettingMainActivity.class.getName(), startedName(profile));
		// Back both starts the main settings screen and finishes the profile screen.
		assertTrue(profile.isFinishing());
	}

	@Test
	public void settingsTurnedShowOneCopyAndTheRadiusStaysMarkedWhenShownAgain() throws Exception {
		login();
		for (Class<? extends FragmentActivity> screen : Arrays.asList(SettingMainActivity.class, SettingNotificationActivity.class)) {
			// setup, then recreate, imitates turning the device after the screen first appears.
			FragmentActivity turned = Robolectric.buildActivity(screen).setup().recreate().get();
			// A single child means the fragment restored after recreate was not added again.
			assertEquals(1, ((ViewGroup) turned.findViewById(R.id.islammap_template_setting_id_placeholder_ll)).getChildCount());
		}
		FragmentActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().recreate().get();
		// Exactly one back-stack entry survives recreate; a duplicate entry would make this 2.
		assertEquals(1, settings.getSupportFragmentManager().getBackStackEntryCount());

		// notification settings covered by another screen and shown again: the stored 1 km is still marked
		settings.findViewById(R.id.home_tab_settings_id_pushnotification_btn).performClick();
		FragmentManager fm = settings.getSupportFragmentManager();
		fm.executePendingTransactions();
		// Covers the notification fragment with a blank one on the back stack so popping it
		// rebuilds the notification view.
		fm.beginTransaction().replace(R.id.islammap_template_setting_id_placeholder_ll, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
		ImageView marker = (ImageView) settings.findViewById(R.id.radius_1km);
		// The 1 km marker must be drawn from circle_filled after the rebuild.
		assertEquals(R.drawable.circle_filled, shadowOf(marker.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void snsRegistrationOpensWithTheFacebookParameters() throws Exception {
		Intent intent = new Intent(Screens.app(), UserSnsRegistrationActivity.class);
		// Two parallel lists: names in one extra, values at the same positions in the other.
		intent.putStringArrayListExtra("facebook_param", new ArrayList<String>(Arrays.asList("email", "accesstoken")));
		intent.putStringArrayListExtra("facebook_param_value", new ArrayList<String>(Arrays.asList("f@t.example", "tok")));
		// The screen opens and shows its heading first instead of failing on the extras.
		assertTrue(Screens.text(Screens.start(UserSnsRegistrationActivity.class, intent)).startsWith("Registration\n"));
	}
}
