/*
 * Drives the home screen's map, list and following tabs against the server. Static helpers create
 * users, log them in, open the home screen, upload photos, search through the search box's Enter
 * key, and wait for fragment rows or toasts. The tests seed places named with unique words from
 * System.nanoTime, then check markers and camera bounds, list rows with photos and counters, and
 * the follow tab's filtering. They also check the details screen opened from rows and info
 * windows, and that recreating the activity leaves one map and one list fragment. Most checks poll
 * with Screens.waitFor because searching and loading finish asynchronously.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.project.islamap.fragment.FragmentHomeFollowing;
import com.project.islamap.fragment.FragmentHomeList;
import com.project.islamap.fragment.FragmentHomeMap;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.Url;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MapTest {

	/**
	 * Makes a fresh account on each call; the nanoTime in the email keeps it unique across runs.
	 */
	static String user() throws Exception {
		return Screens.user("u" + System.nanoTime() + "@t.example");
	}

	/** The user, logged in, on the home screen as the login screens open it. */
	static MapSearchResultActivity home(String key) throws Exception {
		return homeScreen(key).get();
	}

	static ActivityController<MapSearchResultActivity> homeScreen(String key) throws Exception {
		// Logs in with login kind 0 before the activity is built, so the home screen starts as a
		// logged-in user.
		Screens.loggedIn(0, key);
		// setup takes the activity through create, start and resume, so the returned controller's
		// activity is already showing; the email extra mirrors how the login screens open it.
		return Robolectric.buildActivity(MapSearchResultActivity.class, new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", "me@t.example")).setup();
	}

	static boolean shown(FragmentActivity screen, String tag) {
		// Throws if no fragment has the tag or if its view is null.
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView().isShown();
	}

	/** How many fragments of the type the screen holds added. */
	static int added(FragmentActivity screen, Class<?> type) {
		int n = 0;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// A fragment counts only while it is added, so instances the manager still lists after
			// removal are not counted.
			n += type.isInstance(f) && f.isAdded() ? 1 : 0;
		}
		return n;
	}

	/** Uploads n JPEG photos, 8, 9, ... pixels wide, for the place as the share screen does. */
	static void photos(String key, int placeId, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The width 8+i gives each photo distinct bytes; e.g. n=2 uploads an 8x8 and a 9x8
			// image.
			Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The photo goes as Base64 in the body, with the key and place id in the query string.
			Screens.call(new Url().PLACE_UPLOAD + "?oauth_key=" + key + "&place_id=" + placeId, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
		}
	}

	static GoogleMap map(MapSearchResultActivity home) {
		// The map comes from the map fragment found by its tag; its markers and listeners are what
		// the assertions read.
		return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentByTag(FragmentHomeMap.MAP_AREA_TAG)).getMap();
	}

	static void search(MapSearchResultActivity home, String keyword) {
		EditText et = (EditText) home.findViewById(R.id.islammap_fragment_home_map_id_search_et);
		et.setText(keyword);
		// The search is triggered by an Enter key-down alone; no key-up is sent.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static void toast(String text) throws Exception {
		// Polls until the latest toast has exactly this text.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchPutsAMarkerPerPlaceAndFitsTheCamera() throws Exception {
		// The word is unique per run, so only the two places seeded here can match it.
		String key = user(), word = "Soto" + System.nanoTime();
		// The snippet check below expects each place's address to be its name plus " Street 1".
		Screens.place(key, word + " Ayam", 3.15, 101.70);
		Screens.place(key, "Warung " + word, 3.10, 101.60);
		MapSearchResultActivity home = home(key);
		search(home, word);
		GoogleMap map = map(home);
		List<Marker> m = map.getMarkers();
		// Waits for two markers, with the second titled Warung <word>; m is the map's marker list,
		// read again on each poll.
		Screens.waitFor(() -> m.size() == 2 && m.get(1).getTitle().endsWith(word));
		assertEquals(word + " Ayam", m.get(0).getTitle());
		assertEquals(word + " Ayam Street 1", m.get(0).getSnippet());
		// Mixes the first marker's latitude with the second's longitude: 3.15 from Ayam and 101.6
		// from Warung.
		assertEquals("3.15 101.6", m.get(0).getPosition().latitude + " " + m.get(1).getPosition().longitude);
		LatLngBounds b = map.getCameraPosition().getBounds();
		// The camera must fit exactly the two places, southwest 3.10,101.60 and northeast
		// 3.15,101.70, which print as 3.1 101.6 3.15 101.7.
		assertEquals("3.1 101.6 3.15 101.7", b.southwest.latitude + " " + b.southwest.longitude + " " + b.northeast.latitude + " " + b.northeast.longitude);

		// An empty keyword and a keyword with no match each give their own toast.
		search(home, "");
		toast("Please fill search keyword");
		search(home, "Nothing" + System.nanoTime());
		toast("No place found, try another keyword");
	}

	/** The list a home-list fragment shows once it has n rows. */
	static LinearLayout rows(MapSearchResultActivity home, String tag, int n) throws Exception {
		// The one-element array lets the lambda hand the found view back out.
		LinearLayout[] list = new LinearLayout[1];
		Screens.waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
			// A fragment or view that does not exist yet counts as not ready.
			list[0] = f == null || f.getView() == null ? null : (LinearLayout) f.getView().findViewById(R.id.islammap_fragment_home_list_id_placeholder_ll);
			return list[0] != null && list[0].getChildCount() == n;
		});
		return list[0];
	}

	static String details(Activity from) throws Exception {
		Activity details = Screens.next(from);
		// The details screen must be the screen that the click started.
		assertTrue(details instanceof HomeBaseDetailsActivity);
		return Screens.text(details);
	}

	@Test
	public void followTabListsThePlacesOfFollowedUsers() throws Exception {
		// other owns the followed places, key is the viewer, and a third user owns the Stranger
		// place, which must not appear.
		String word = "Kari" + System.nanoTime(), other = user(), key = user();
		Screens.place(other, word + " Followed", 3.2, 101.5);
		Screens.place(other, word + " Second", 3.2, 101.5);
		Screens.place(user(), word + " Stranger", 3.2, 101.5);
		Screens.call(Url.FOLLOW, null, "oauth_key", key, "userid", ProfileTest.id(other));
		MapSearchResultActivity home = home(key);
		home.findViewById(R.id.islammap_fragment_home_map_id_follow_tab).performClick();
		// Exactly 2 rows are expected, the two places of the followed user.
		LinearLayout list = rows(home, FragmentHomeMap.FOLLOWING_TAG, 2);
		// Each row's text is the name, the address, then three counters, all 0 here.
		assertTrue(Screens.text(home).contains(word + " Followed\n" + word + " Followed Street 1\n0\n0\n0\n"));
		assertFalse(Screens.text(home).contains("Stranger"));
		list.getChildAt(0).performClick();
		assertTrue(details(home).contains(word + " Followed"));

		// list view, then a search among the followed users' places: the following list shows what it found
		home.findViewById(R.id.islammap_fragment_home_map_id_map_list_changer).performClick();
		// With the list view showing, a search narrows the following list to the one matching
		// place.
		search(home, word + " Second");
		rows(home, FragmentHomeMap.FOLLOWING_TAG, 1);
		assertTrue(Screens.text(home).contains(word + " Second\n" + word + " Second Street 1\n"));
		assertFalse(Screens.text(home).contains(word + " Followed"));
	}

	@Test
	public void listShowsRowsWithPhotosAndRowsAndMarkersOpenTheDetails() throws Exception {
		String key = user(), word = "Rendang" + System.nanoTime();
		// Place One gets a photo and a like, so its row shows 1 as its first counter; Two has
		// neither.
		int one = Screens.place(key, word + " One", 3.15, 101.70);
		photos(key, one, 1);
		Screens.call(Url.PLACE_LIKE + "?oauth_key=" + key, null, "place_id", "" + one);
		Screens.place(key, word + " Two", 3.10, 101.60);
		MapSearchResultActivity home = home(key);
		search(home, word);
		home.findViewById(R.id.islammap_fragment_home_map_id_map_list_changer).performClick();
		LinearLayout list = rows(home, FragmentHomeMap.MAP_LIST_TAG, 2);
		assertTrue(Screens.text(home).contains(word + " One\n" + word + " One Street 1\n1\n0\n0\n" + word + " Two\n"));
		// row > picture column > frame > picture
		ImageView p = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The picture is reached by its nesting (row, picture column, frame, picture) and loads
		// asynchronously, so it must become visible with a drawable.
		Screens.waitFor(() -> p.getVisibility() == View.VISIBLE && p.getDrawable() != null);
		list.getChildAt(1).performClick();
		assertTrue(details(home).contains(word + " Two Street 1"));

		GoogleMap map = map(home);
		// Calls the map's info-window listener directly with the first marker, as a tap on its
		// info window would.
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		assertTrue(details(home).contains(word + " One Street 1"));
	}

	@Test
	public void aRecreatedHomeKeepsOneMapWithItsMarkersAndTheListToggleThenShowsOneList() throws Exception {
		String key = user(), word = "Satay" + System.nanoTime();
		Screens.place(key, word + " Kajang", 3.0, 101.8);
		ActivityController<MapSearchResultActivity> home = homeScreen(key);
		search(home.get(), word);
		Screens.waitFor(() -> map(home.get()).getMarkers().size() == 1 && map(home.get()).getMarkers().get(0).getTitle().equals(word + " Kajang"));
		// Pausing and resuming alone must not add markers or fragments.
		home.pause().resume(); // covered by a dialog, then back
		// recreate destroys and rebuilds the activity, so the marker check waits on the new
		// activity's map.
		home.recreate(); // rotated
		Screens.waitFor(() -> map(home.get()).getMarkers().size() == 1);
		// After recreation, exactly one home-map fragment and one map fragment must be added, not
		// a restored copy plus a new one.
		assertEquals(1, added(home.get(), FragmentHomeMap.class));
		assertEquals(1, added(home.get(), SupportMapFragment.class));
		assertTrue(shown(home.get(), FragmentHomeMap.MAP_AREA_TAG));

		// list view, the follow tab, rotated again, then the toggle back to the list
		home.get().findViewById(R.id.islammap_fragment_home_map_id_map_list_changer).performClick();
		home.get().findViewById(R.id.islammap_fragment_home_map_id_follow_tab).performClick();
		Screens.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag(FragmentHomeMap.FOLLOWING_TAG) != null);
		home.recreate();
		// After the follow tab and another recreation, the toggle must bring back the plain list.
		home.get().findViewById(R.id.islammap_fragment_home_map_id_map_list_changer).performClick();
		Screens.waitFor(() -> true);
		assertTrue(shown(home.get(), FragmentHomeMap.MAP_LIST_TAG));
		assertEquals(1, added(home.get(), FragmentHomeList.class));
		// The following fragment must be gone, leaving the single list fragment.
		assertEquals(0, added(home.get(), FragmentHomeFollowing.class));
	}
}
