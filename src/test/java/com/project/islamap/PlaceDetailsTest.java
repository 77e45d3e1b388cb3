package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.MapDirectionActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.PlaceDetailsGalleryPhotoSliderActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.Url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PlaceDetailsTest {

	/** Publishes a halal mosque with its muslim information and three photos; returns its id. */
	static int place(String key, String name) throws Exception {
		JSONArray detail = new JSONArray();
		String[][] items = { { "Pork free", "0", "Yes" }, { "Muslim staff", "1", "No" }, { "Prayer room", "3", null } };
		for (String[] i : items) {
			detail.put(new JSONObject().put("item_name", i[0]).put("item_description", i[0]).put("section_category", Integer.parseInt(i[1])).put("value", i[2] == null ? JSONObject.NULL : i[2]));
		}
		JSONObject p = new JSONObject().put("place_name", name).put("place_address", name + " Road 2").put("place_town", "Shah Alam")
				.put("place_country", "Malaysia").put("place_telp", "+60 3 5519").put("place_lat", 3.07).put("place_long", 101.52)
				.put("place_category", "2").put("place_strict", "1").put("detail", detail);
		int id = Screens.call(new Url().PLACE_PUBLISH + "?oauth_key=" + key, p.toString()).getInt("place_id");
		MapTest.photos(key, id, 3);
		return id;
	}

	/** The user searches the place on the map and taps its marker's info window. */
	static HomeBaseDetailsActivity open(String key, final String name) throws Exception {
		MapSearchResultActivity home = MapTest.home(key);
		MapTest.search(home, name);
		final GoogleMap map = MapTest.map(home);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 1 && map.getMarkers().get(0).getTitle().equals(name);
			}
		});
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		return (HomeBaseDetailsActivity) Screens.next(home);
	}

	static void loaded(final ImageView... views) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ImageView v : views) {
					if (v.getDrawable() == null || shadowOf(v.getDrawable()).getCreatedFromResId() != -1) {
						return false;
					}
				}
				return true;
			}
		});
	}

	static void shows(final Activity screen, final String text) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(screen).contains(text);
			}
		});
	}

	static String user() throws Exception {
		return Screens.user("d" + System.nanoTime() + "@t.example");
	}

	@Test
	public void detailsShowTheWholePlaceAndSectionsFold() throws Exception {
		String key = user(), name = "Masjid" + System.nanoTime();
		int id = place(key, name);
		Screens.call(Url.PLACE_REVIEW + "?oauth_key=" + key, null, "place_id", "" + id, "review", "4.0", "comment", "Clean and calm");
		HomeBaseDetailsActivity d = open(key, name);
		shows(d, "Clean and calm");
		String text = Screens.text(d);
		for (String s : new String[] { "Place Detail\n", name + "\n" + name + " Road 2\n", "Report",
				"Town\nShah Alam\nCountry\nMalaysia\nTelephone\n+60 3 5519\nEmail\nN/A\nWebsite\nN/A\nCategory\nMosque\nStrictness\nHalal Location\nRegistered\n20",
				"About Menu\nYes\nNo\nNo Info\nPork free\nAbout Staff\nYes\nNo\nNo Info\nMuslim staff\nAbout Restaurant Condition\nYes\nNo\nNo Info\nAbout Prayer Condition\nYes\nNo\nNo Info\nPrayer room\n",
				"Test User(Moslem) at 20", "\"Clean and calm\"" }) {
			assertTrue(s + " in " + text, text.contains(s));
		}
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.islammap_fragment_place_details_id_review)).getRating(), 0);
		ViewGroup info = (ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_muslim_info_list);
		int[] rows = { 1, 3, 6 }; // Pork free: Yes, Muslim staff: No, Prayer room: No Info
		for (int c = 0; c < 3; c++) {
			ImageView cell = (ImageView) ((ViewGroup) ((ViewGroup) info.getChildAt(rows[c])).getChildAt(c + 1)).getChildAt(0);
			assertEquals(R.drawable.icon_checked, shadowOf(cell.getDrawable()).getCreatedFromResId());
		}
		ViewGroup gallery = (ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list_details);
		assertEquals(3, gallery.getChildCount());
		loaded((ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_main_pic_iv), (ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_user_pic_iv),
				(ImageView) d.findViewById(R.id.islammap_fragment_place_detail_id_certificate_iv), (ImageView) ((ViewGroup) gallery.getChildAt(2)).getChildAt(0));

		int[][] sections = { { R.id.islammap_fragment_place_details_id_muslim_info_tab, R.id.islammap_fragment_place_details_id_muslim_info_list },
				{ R.id.islammap_fragment_place_details_id_general_info_tab, R.id.islammap_fragment_place_details_id_general_info_list },
				{ R.id.islammap_fragment_place_details_id_gallery_photo_tab, R.id.islammap_fragment_place_details_id_gallery_photo_list },
				{ R.id.islammap_fragment_place_details_id_review_tab, R.id.islammap_fragment_place_details_id_reviewplace } };
		for (int[] s : sections) {
			d.findViewById(s[0]).performClick();
			assertEquals(View.GONE, d.findViewById(s[1]).getVisibility());
			d.findViewById(s[0]).performClick();
			assertEquals(View.VISIBLE, d.findViewById(s[1]).getVisibility());
		}
	}

	@Test
	public void likeDislikeAndFavouriteShowTheServersCounts() throws Exception {
		String key = user(), other = user(), name = "Kedai" + System.nanoTime();
		int id = Screens.place(key, name, 3.3, 101.3);
		for (String url : new String[] { Url.PLACE_LIKE, Url.PLACE_DISLIKE, Url.PLACE_FAV }) {
			Screens.call(url + "?oauth_key=" + other, null, "place_id", "" + id);
		}
		HomeBaseDetailsActivity d = open(key, name);
		int[][] taps = { { R.id.islammap_fragment_place_detail_id_like_layout, R.id.islammap_fragment_place_detail_id_total_like_tv },
				{ R.id.islammap_fragment_place_detail_id_dislike_layout, R.id.islammap_fragment_place_detail_id_total_dislike_tv },
				{ R.id.islammap_fragment_place_detail_id_fav_layout, R.id.islammap_fragment_place_detail_id_total_favorite_tv } };
		for (int[] t : taps) {
			final TextView count = (TextView) d.findViewById(t[1]);
			assertEquals("1", count.getText().toString());
			d.findViewById(t[0]).performClick();
			Screens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count.getText().toString().equals("2");
				}
			});
		}
		JSONObject summary = Screens.call(new Url().PLACE_DETAIL, null, "oauth_key", key, "id", "" + id).getJSONObject("place_summary");
		assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(summary.getInt("place_like"), summary.getInt("place_unlike"), summary.getInt("fav_count")));
	}

	static AlertDialog dialog(Activity screen, int tap) throws Exception {
		screen.findViewById(tap).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aReviewIsPostedAndTheRatingAndListRefresh() throws Exception {
		String key = user(), name = "Restoran" + System.nanoTime();
		int id = Screens.place(key, name, 3.3, 101.3);
		Screens.call(Url.PLACE_REVIEW + "?oauth_key=" + user(), null, "place_id", "" + id, "review", "2.0", "comment", "Too salty");
		final HomeBaseDetailsActivity d = open(key, name);
		shows(d, "\"Too salty\"");
		AlertDialog review = dialog(d, R.id.place_detail_ratingbar_layout);
		((EditText) review.findViewById(R.id.place_review_dialog_comment)).setText("Best rendang");
		((RatingBar) review.findViewById(R.id.place_review_dialog_rating)).setRating(5);
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(d, "\"Best rendang\"");
		assertEquals(3.5f, ((RatingBar) d.findViewById(R.id.islammap_fragment_place_details_id_review)).getRating(), 0);
		assertTrue(Screens.text(d).contains("\"Too salty\""));
		JSONArray list = Screens.call(Url.PLACE_LIST_REVIEW, null, "oauth_key", key, "place_id", "" + id).getJSONArray("review_list");
		assertEquals("Best rendang", list.getJSONObject(1).getString("review_detail"));
		assertEquals(5.0, list.getJSONObject(1).getDouble("review_value"), 0);
	}

	@Test
	public void aReportWithTextIsSentAndThankedAndAnEmptyOneIsNotSent() throws Exception {
		String key = user(), name = "Kopitiam" + System.nanoTime();
		Screens.place(key, name, 3.3, 101.3);
		HomeBaseDetailsActivity d = open(key, name);
		AlertDialog report = dialog(d, R.id.txt_place_detail_report);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == report);
		report = dialog(d, R.id.txt_place_detail_report);
		((EditText) report.findViewById(R.id.place_report_dialog_comment)).setText("Closed on Fridays");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapTest.toast("Thank you for your participation");
	}

	@Test
	public void directionsDrawTheRouteFromTheStoredLocationToThePlace() throws Exception {
		String key = user(), name = "Surau" + System.nanoTime();
		Screens.place(key, name, 3.20, 101.80);
		HomeBaseDetailsActivity d = open(key, name);
		DatabaseSpecification spec = new DatabaseSpecification();
		new DatabaseHandler(Screens.app()).insert(spec.getTableUserLocation(), spec.getColumnUserLocation(),
				new ArrayList<Object>(Arrays.asList(1, "today", "101.6", "3.1")));
		d.findViewById(R.id.islammap_fragment_place_details_id_direction_btn).performClick();
		MapDirectionActivity direction = (MapDirectionActivity) Screens.next(d);
		assertTrue(Screens.text(direction).contains("Place Direction\n" + name));
		final GoogleMap map = ((SupportMapFragment) direction.getSupportFragmentManager().findFragmentByTag("google_map_class")).getMap();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getPolylines().size() == 1;
			}
		});
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		assertEquals(3.1, map.getCameraPosition().getTarget().latitude, 0);
		assertEquals(3.1, route.get(0).latitude, 1e-5);
		assertEquals(101.6, route.get(0).longitude, 1e-5);
		assertEquals(3.2, route.get(route.size() - 1).latitude, 1e-5);
		assertEquals(101.8, route.get(route.size() - 1).longitude, 1e-5);
		assertTrue(route.size() > 2);
	}

	@Test
	public void aGalleryThumbnailOpensTheSliderAtThatPhoto() throws Exception {
		String key = user(), name = "Galeri" + System.nanoTime();
		place(key, name);
		HomeBaseDetailsActivity d = open(key, name);
		((ViewGroup) d.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list_details)).getChildAt(1).performClick();
		Activity slider = Screens.next(d);
		assertTrue(slider instanceof PlaceDetailsGalleryPhotoSliderActivity);
		ViewPager pager = (ViewPager) slider.findViewById(com.project.islamap.R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page, false);
			final int width = 8 + page; // the photos were made 8, 9 and 10 pixels wide
			final ViewPager p = pager;
			Screens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < p.getChildCount(); i++) {
						ImageView v = (ImageView) p.getChildAt(i);
						if (v.getLeft() == p.getScrollX() && v.getDrawable() instanceof BitmapDrawable) {
							return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
						}
					}
					return false;
				}
			});
		}
	}
}
