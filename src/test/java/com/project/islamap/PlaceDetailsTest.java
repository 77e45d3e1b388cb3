/*
 * Tests the place details screen as a user reaches it: searching on the map, then tapping the
 * marker's info window. Helpers publish a mosque with three muslim-info items and three photos,
 * open its details, and poll until text or downloaded pictures appear. The tests cover the full
 * text and fold-away sections, like, dislike and favourite counts, the review and report dialogs,
 * a route drawn from a location row written to the app database, the gallery slider, and flinging
 * through the photo viewer fragment. Server state comes from Screens and MapTest calls, and each
 * place name gets a nanoTime suffix so map searches find only it.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.fragment.map.FragmentMapGetDirection;
import com.project.islamap.fragment.map.FragmentPlaceDetailsAllPhoto;
import com.project.islamap.menu.MapDirectionActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.PlaceDetailsGalleryPhotoSliderActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.BundleKey;
import com.project.islamap.parameter.Url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PlaceDetailsTest {

	/** Publishes a halal mosque with muslim information and three photos; returns its id. */
	static int mosque(String key, String name) throws Exception {
		JSONArray detail = new JSONArray();
		// Each row is name, section_category, value; a JSON null value is shown as "No Info".
		Object[][] items = { { "Pork free", 0, "Yes" }, { "Muslim staff", 1, "No" }, { "Prayer room", 3, JSONObject.NULL } };
		for (Object[] i : items) {
			detail.put(new JSONObject().put("item_name", i[0]).put("item_description", i[0]).put("section_category", i[1]).put("value", i[2]));
		}
		JSONObject p = new JSONObject().put("place_name", name).put("place_address", name + " Road 2").put("place_town", "Shah Alam").put("place_country", "Malaysia")
				.put("place_telp", "+60 3 5519").put("place_lat", 3.07).put("place_long", 101.52).put("place_category", "2").put("place_strict", "1").put("detail", detail);
		int id = Screens.call(new Url().PLACE_PUBLISH + "?oauth_key=" + key, p.toString()).getInt("place_id");
		// Three photos; the slider test expects the bitmap on page p to be 8 + p pixels wide.
		MapTest.photos(key, id, 3);
		return id;
	}

	/** The user searches the place on the map and taps its marker's info window. */
	static Activity open(String key, String name) throws Exception {
		MapSearchResultActivity home = MapTest.home(key);
		MapTest.search(home, name);
		GoogleMap map = MapTest.map(home);
		// Polls until the search leaves exactly one marker and it carries this place's title.
		Screens.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getTitle().equals(name));
		// Calls the map's listener directly, as a tap on the info window would.
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		return Screens.next(home);
	}

	/** Waits until each view shows a loaded picture (not a resource). */
	static void loaded(ImageView... views) throws Exception {
		for (ImageView v : views) {
			// getCreatedFromResId is -1 for a drawable not built from a resource, so a placeholder
			// image keeps the wait going until the downloaded bitmap is set.
			Screens.waitFor(() -> v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == -1);
		}
	}

	static void shows(Activity screen, String text) throws Exception {
		Screens.waitFor(() -> Screens.text(screen).contains(text));
	}

	static TextView view(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	static float rating(Activity d) {
		return ((RatingBar) d.findViewById(R.id.islammap_fragment_place_details_id_review)).getRating();
	}

	@Test
	public void detailsShowTheWholePlaceAndSectionsFold() throws Exception {
		String key = MapTest.user(), name = "Masjid" + System.nanoTime();
		int id = mosque(key, name);
		Screens.call(Url.PLACE_REVIEW + "?oauth_key=" + key, null, "place_id", "" + id, "review", "4.0", "comment", "Clean and calm");
		Activity d = open(key, name);
		// This reviewer line appears only after the review list loads, so the asserts below see a
		// finished screen.
		shows(d, "Test User(Moslem) at 20");
		// Every section heading is followed by the three column headers Yes, No and No Info.
		String text = Screens.text(d), yesNo = "\nYes\nNo\nNo Info\n";
		for (String s : new String[] { "Place Detail\n", name + "\n" + name + " Road 2\n", "\"Clean and calm\"",
				"Town\nShah Alam\nCountry\nMalaysia\nTelephone\n+60 3 5519\nEmail\nN/A\nWebsite\nN/A\nCategory\nMosque\nStrictness\nHalal Location\nRegistered\n20",
				"About Menu" + yesNo + "Pork free\nAbout Staff" + yesNo + "Muslim staff\nAbout Restaurant Condition" + yesNo + "About Prayer Condition" + yesNo + "Prayer room\n" }) {
			assertTrue(s + " in " + text, text.contains(s));
		}
		assertEquals(4f, rating(d), 0);
		ViewGroup info = (ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_muslim_info_list);
		// Counting heading rows, the list is 0 Menu, 1 Pork free, 2 Staff, 3 Muslim staff, 4
		// Restaurant, 5 Prayer, 6 Prayer room; column c + 1 is Yes, No, No Info for c = 0, 1, 2,
		// so each item's check falls in a different column.
		int[] rows = { 1, 3, 6 }; // Pork free: Yes, Muslim staff: No, Prayer room: No Info
		for (int c = 0; c < 3; c++) {
			ImageView cell = (ImageView) ((ViewGroup) ((ViewGroup) info.getChildAt(rows[c])).getChildAt(c + 1)).getChildAt(0);
			assertEquals(R.drawable.icon_checked, shadowOf(cell.getDrawable()).getCreatedFromResId());
		}
		ViewGroup gallery = (ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list_details);
		// One thumbnail per uploaded photo; only the last is waited on below.
		assertEquals(3, gallery.getChildCount());
		loaded((ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_main_pic_iv), (ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_user_pic_iv),
				(ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_certificate_iv), (ImageView) ((ViewGroup) gallery.getChildAt(2)).getChildAt(0));

		int[] tabs = { R.id.islammap_fragment_place_details_id_muslim_info_tab, R.id.islammap_fragment_place_details_id_muslim_info_list,
				R.id.islammap_fragment_place_details_id_general_info_tab, R.id.islammap_fragment_place_details_id_general_info_list,
				R.id.islammap_fragment_place_details_id_gallery_photo_tab, R.id.islammap_fragment_place_details_id_gallery_photo_list,
				R.id.islammap_fragment_place_details_id_review_tab, R.id.islammap_fragment_place_details_id_reviewplace };
		// tabs holds pairs of header and body; clicking a header hides its body and a second click
		// shows it again.
		for (int i = 0; i < 8; i += 2) {
			d.findViewById(tabs[i]).performClick();
			assertEquals(View.GONE, d.findViewById(tabs[i + 1]).getVisibility());
			d.findViewById(tabs[i]).performClick();
			assertEquals(View.VISIBLE, d.findViewById(tabs[i + 1]).getVisibility());
		}
	}

	@Test
	public void likeDislikeAndFavouriteShowTheServersCounts() throws Exception {
		String key = MapTest.user(), other = MapTest.user(), name = "Kedai" + System.nanoTime();
		int id = Screens.place(key, name, 3.3, 101.3);
		// Another user likes, dislikes and favourites once each, so every count starts at 1 before
		// the owner taps.
		for (String url : new String[] { Url.PLACE_LIKE, Url.PLACE_DISLIKE, Url.PLACE_FAV }) {
			Screens.call(url + "?oauth_key=" + other, null, "place_id", "" + id);
		}
		Activity d = open(key, name);
		int[] taps = { R.id.islammap_fragment_place_detail_id_like_layout, R.id.islammap_fragment_place_detail_id_total_like_tv,
				R.id.islammap_fragment_place_detail_id_dislike_layout, R.id.islammap_fragment_place_detail_id_total_dislike_tv,
				R.id.islammap_fragment_place_detail_id_fav_layout, R.id.islammap_fragment_place_detail_id_total_favorite_tv };
		for (int i = 0; i < 6; i += 2) {
			TextView count = view(d, taps[i + 1]);
			assertEquals("1", count.getText().toString());
			d.findViewById(taps[i]).performClick();
			// The count changes only after the server answers, hence the wait for "2".
			Screens.waitFor(() -> count.getText().toString().equals("2"));
		}
	}

	static AlertDialog dialog(Activity screen, int tap) throws Exception {
		screen.findViewById(tap).performClick();
		// Waits until the latest dialog is a showing AlertDialog, since the tap may first show
		// another dialog.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aReviewIsPostedAndTheRatingAndListRefresh() throws Exception {
		String key = MapTest.user(), name = "Restoran" + System.nanoTime();
		int id = Screens.place(key, name, 3.3, 101.3);
		// A review of 2.0 by another user, so the average after posting 5 becomes (2 + 5) / 2 =
		// 3.5.
		Screens.call(Url.PLACE_REVIEW + "?oauth_key=" + MapTest.user(), null, "place_id", "" + id, "review", "2.0", "comment", "Too salty");
		Activity d = open(key, name);
		shows(d, "\"Too salty\"");
		AlertDialog review = dialog(d, R.id.place_detail_ratingbar_layout);
		((EditText) review.findViewById(R.id.place_review_dialog_comment)).setText("Best rendang");
		((RatingBar) review.findViewById(R.id.place_review_dialog_rating)).setRating(5);
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The trailing newline shows the older review is still a complete entry after the list
		// refresh.
		shows(d, "\"Too salty\"\n");
		shows(d, "\"Best rendang\"\n");
		assertEquals(3.5f, rating(d), 0);
		// The server lists the new review second, after the earlier one at index 0.
		JSONObject posted = Screens.call(Url.PLACE_LIST_REVIEW, null, "oauth_key", key, "place_id", "" + id).getJSONArray("review_list").getJSONObject(1);
		assertEquals("Best rendang 5", posted.getString("review_detail") + " " + posted.getInt("review_value"));
	}

	@Test
	public void aReportWithTextIsSentAndThankedAndAnEmptyOneIsNotSent() throws Exception {
		String key = MapTest.user(), name = "Kopitiam" + System.nanoTime();
		Screens.place(key, name, 3.3, 101.3);
		Activity d = open(key, name);
		AlertDialog report = dialog(d, R.id.txt_place_detail_report);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives any request started by the empty report time to finish before the main looper is
		// drained.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// No toast and the same dialog still latest mean nothing was sent for an empty comment.
		assertNull(ShadowToast.getLatestToast());
		assertSame(report, ShadowDialog.getLatestDialog()); // no "Please wait..." of a request
		report = dialog(d, R.id.txt_place_detail_report);
		((EditText) report.findViewById(R.id.place_report_dialog_comment)).setText("Closed on Fridays");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapTest.toast("Thank you for your participation");
	}

	/** Stores the user's location as UserLocationService does. */
	static void located(String lat, String lon) {
		DatabaseSpecification spec = new DatabaseSpecification();
		// Column order puts longitude before latitude, so the row is 1, "today", lon, lat.
		new DatabaseHandler(Screens.app()).insert(spec.getTableUserLocation(), spec.getColumnUserLocation(), new ArrayList<Object>(Arrays.asList(1, "today", lon, lat)));
	}

	@Test
	public void directionsDrawTheRouteFromTheStoredLocationToThePlace() throws Exception {
		String key = MapTest.user(), name = "Surau" + System.nanoTime();
		Screens.place(key, name, 3.20, 101.80);
		Activity d = open(key, name);
		// Stored after the details open and before the tap, so the direction screen reads this
		// row.
		located("3.1", "101.6");
		d.findViewById(R.id.islammap_fragment_place_details_id_direction_btn).performClick();
		Intent[] started = new Intent[1];
		Screens.waitFor(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null);
		ActivityController<MapDirectionActivity> screen = Robolectric.buildActivity(MapDirectionActivity.class, started[0]).setup();
		// On the second turn recreate rebuilds the screen as a rotation does, and everything must
		// be drawn again.
		for (int turn = 0; turn < 2; turn++) { // shown, then rotated
			MapDirectionActivity direction = turn == 0 ? screen.get() : screen.recreate().get();
			assertTrue(Screens.text(direction).contains("Place Direction\n" + name));
			// Exactly one direction fragment and one map fragment must exist after recreate, not
			// one per creation.
			assertEquals(1, MapTest.added(direction, FragmentMapGetDirection.class));
			assertEquals(1, MapTest.added(direction, SupportMapFragment.class));
			GoogleMap map = ((SupportMapFragment) direction.getSupportFragmentManager().findFragmentByTag("google_map_class")).getMap();
			Screens.waitFor(() -> map.getPolylines().size() == 1);
			List<LatLng> route = map.getPolylines().get(0).getPoints();
			LatLng from = route.get(0), to = route.get(route.size() - 1);
			assertEquals(3.1, map.getCameraPosition().getTarget().latitude, 0);
			// The route runs from the stored location 3.1,101.6 to the place 3.2,101.8.
			assertEquals("3.1,101.6 3.2,101.8", from.latitude + "," + from.longitude + " " + to.latitude + "," + to.longitude);
			// More than two points means a route was drawn, not a straight line between the ends.
			assertTrue(route.size() > 2);
		}
	}

	@Test
	public void aGalleryThumbnailOpensTheSliderAtThatPhoto() throws Exception {
		String key = MapTest.user(), name = "Galeri" + System.nanoTime();
		mosque(key, name);
		Activity d = open(key, name);
		((ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list_details)).getChildAt(1).performClick();
		// Thumbnail 1 was tapped, so the slider must open at item 1.
		Activity slider = Screens.next(d);
		assertTrue(slider instanceof PlaceDetailsGalleryPhotoSliderActivity);
		ViewPager pager = (ViewPager) slider.findViewById(com.project.islamap.R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page, false);
			// Page p shows the photo p + 8 pixels wide, so width identifies the page.
			int width = 8 + page;
			Screens.waitFor(() -> {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ImageView v = (ImageView) pager.getChildAt(i);
					// The child whose left edge equals the pager's scroll offset is the page on
					// screen; neighbours stay laid out beside it.
					if (v.getLeft() == pager.getScrollX() && v.getDrawable() instanceof BitmapDrawable) { // the page on screen
						return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
					}
				}
				return false;
			});
		}
	}

	/** Flings across the viewer; gives the width of the photo it puts up, or 0 if it puts up none. */
	static int fling(ImageSwitcher v, float fromX, float toX) {
		// Remembers each child's drawable so the one the fling puts up can be told apart.
		List<Object> before = new ArrayList<Object>();
		for (int i = 0; i < v.getChildCount(); i++) {
			before.add(((ImageView) v.getChildAt(i)).getDrawable());
		}
		long t = SystemClock.uptimeMillis();
		// Down, move and up 20 ms apart along y = 100 form a horizontal fling from fromX to toX.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		for (int i = 0; i < v.getChildCount(); i++) {
			Object d = ((ImageView) v.getChildAt(i)).getDrawable();
			if (!before.contains(d)) {
				return ((BitmapDrawable) d).getBitmap().getWidth();
			}
		}
		// No new drawable means the switcher kept its photo.
		return 0;
	}

	@Test
	public void thePhotoViewerOpensAtThePhotoAndFlingsToEachOtherUpToTheLast() throws Exception {
		Bundle args = new Bundle();
		// Photos 8, 9 and 10 pixels wide, so width tells which photo is shown.
		args.putParcelableArray(new BundleKey().PLACE_DETAILS_ALL_PHOTO, new Bitmap[] { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888) });
		args.putInt(new BundleKey().PLACE_DETAIL_ALL_PHOTO_SELECTED_POSITION, 1);
		FragmentPlaceDetailsAllPhoto viewer = new FragmentPlaceDetailsAllPhoto();
		viewer.setArguments(args);
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The viewer is hosted in a plain FragmentActivity's content view, with no details screen
		// around it.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewer).commit();
		Screens.waitFor(() -> viewer.getView() != null);
		ImageSwitcher switcher = (ImageSwitcher) viewer.getView().findViewById(R.id.islammap_fragment_place_details_all_photo_id_img_switcher);
		assertEquals(9, ((BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable()).getBitmap().getWidth());
		// right to left twice (the second on the last photo, which stays), then left to right twice
		int[] widths = { 10, 0, 9, 8 };
		for (int i = 0; i < 4; i++) {
			assertEquals(widths[i], fling(switcher, i < 2 ? 300 : 100, i < 2 ? 100 : 300));
		}
	}
}
