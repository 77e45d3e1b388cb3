/*
 * Drives the share tab end to end under Robolectric. Each test opens the map home as a logged-in
 * user and walks the share fragments SHARE1, SHARE2 and SHARE3 through toShare2 and toShare3, then
 * publishes or backs out. Publishing is checked two ways: by the toasts it shows, and by asking
 * the server through Screens.call for the new place's search hit and detail. The detail check also
 * compares the downloaded photo bytes with the files that photo wrote. layout and waitFor keep the
 * main looper running, so posted work and view layout finish before each assertion.
 */
package com.project.islamap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.models.Place;
import com.project.islamap.parameter.Url;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share tab: photos, a place found nearby, its muslim information, published with its photos. */
@RunWith(AppRunner.class)
public class ShareTest {

	@Test
	public void sharedPlacesArePublishedWithTheirPhotosCategoryAndValues() throws Exception {
		// nanoTime gives each run its own email, so the key that Screens.user returns belongs to a
		// fresh address.
		String email = "share" + System.nanoTime() + "@t.example";
		String oauth = Screens.user(email);
		Screens.loggedIn(DatabaseSpecification.LOGIN_VIA_ISLAMAP, oauth);
		MapSearchResultActivity home = home(email);
		// The order matters: the byte check further down pairs the i-th photo name from the server
		// with photos[i].
		File[] photos = { photo("a.png", Color.RED, 64, 48), photo("b.jpg", Color.GREEN, 40, 80) };
		View share3 = toShare3(home, photos, "Hotel Cahaya");

		Place place = home.getPlace();
		// The expected city and country keep a leading space, so these values are compared exactly
		// as the place holds them.
		assertEquals("Hotel Cahaya Permai", place.getName());
		assertEquals(" Kuala Lumpur", place.getCity());
		assertEquals(" Malaysia", place.getCountry());
		assertEquals("+60 3-2602 8835", place.getTelp());
		assertEquals(3.1421, place.getLatitude(), 1e-9);
		String shown = Screens.text(home);
		assertTrue(shown, shown.contains("41 Jalan Masjid India, Kuala Lumpur, Malaysia\n") && shown.contains("http://www.cahayapermai.example/\n"));
		// One gallery child per picked photo, so two photos give two children.
		assertEquals(2, ((ViewGroup) share3.findViewById(R.id.islammap_fragment_share3_id_gallery_photo_list_details)).getChildCount());

		// the user picks the Hotel category: its sections come from the server, each item with a value spinner
		ViewGroup info = (ViewGroup) share3.findViewById(R.id.islammap_fragment_share3_id_muslim_info_list);
		((Spinner) share3.findViewById(R.id.islammap_fragment_share3_category)).setSelection(1);
		// This item text shows only once the Hotel sections have arrived, so the spinner count
		// below sees all of them.
		waitFor(home, "No alcohol in the room minibar");
		List<Spinner> values = spinners(info, new ArrayList<Spinner>());
		// spinners walks the whole section tree depth first, so the indices follow screen order.
		assertEquals(5, values.size());
		values.get(0).setSelection(1);
		values.get(2).setSelection(2);
		layout();

		((EditText) share3.findViewById(R.id.txt_description)).setText("Halal breakfast buffet");
		// Three toasts are awaited; the asserts need only that the publish message was shown and
		// that the photo upload message came last.
		publish(share3, 3);
		assertTrue(ShadowToast.showedToast("Successfully publish new place"));
		assertEquals("Successfully upload photos", ShadowToast.getTextOfLatestToast());

		// the server finds it by name; its detail has the photos and the chosen values
		JSONArray found = Screens.call(new Url().PLACE_SEARCH, null, "oauth_key", oauth, "query", "Hotel Cahaya Permai")
				.getJSONArray("place_list");
		// Exactly one hit, so the first entry's place_id is the place just shared.
		assertEquals(1, found.length());
		JSONObject detail = Screens.call(new Url().PLACE_DETAIL, null, "oauth_key", oauth, "id",
				String.valueOf(found.getJSONObject(0).getInt("place_id")));
		JSONArray photoNames = detail.getJSONArray("place_photo");
		assertEquals(2, photoNames.length());
		for (int i = 0; i < 2; i++) {
			InputStream in = new URL(new Url().PICTURE_URL + photoNames.getString(i)).openStream();
			// The server's copy must be byte for byte the file written by photo; any re-encoding
			// on upload would fail here.
			assertArrayEquals(Files.readAllBytes(photos[i].toPath()), in.readAllBytes());
			in.close();
		}
		JSONObject summary = detail.getJSONObject("place_summary");
		assertEquals("Halal breakfast buffet", summary.getString("place_description"));
		assertEquals("http://www.cahayapermai.example/", summary.getString("place_url"));
		JSONArray groups = detail.getJSONObject("place_detail").getJSONArray("detail");
		// Groups and items are addressed by position in the server's detail arrays, so reordering
		// the sections changes which value each index checks.
		assertEquals("No", groups.getJSONArray(1).getJSONObject(0).getString("value"));
		assertEquals("Yes", groups.getJSONArray(2).getJSONObject(0).getString("value"));
		// An item whose spinner was left alone is expected back as "No Info".
		assertEquals("No Info", groups.getJSONArray(2).getJSONObject(1).getString("value"));
		assertEquals("Yes", groups.getJSONArray(3).getJSONObject(1).getString("value"));

		// a second share starts with no photos; the Mosque category lists a mosque's items and reaches the place
		View mosque = toShare3(home, new File[] { photo("c.png", Color.BLUE, 30, 30) }, "Masjid Al");
		((Spinner) mosque.findViewById(R.id.islammap_fragment_share3_category)).setSelection(2);
		waitFor(home, "An imam leads the daily prayers");
		publish(mosque, 2);
		found = Screens.call(new Url().PLACE_SEARCH, null, "oauth_key", oauth, "query", "Masjid Al-Hidayah").getJSONArray("place_list");
		detail = Screens.call(new Url().PLACE_DETAIL, null, "oauth_key", oauth, "id", String.valueOf(found.getJSONObject(0).getInt("place_id")));
		assertEquals(1, detail.getJSONArray("place_photo").length());
		// The category comes back as the string "2", the same index the Mosque spinner was set to.
		assertEquals("2", detail.getJSONObject("place_summary").getString("place_category"));
		PlaceDetailsTest.shows(PlaceDetailsTest.open(oauth, "Masjid Al-Hidayah"), "Category\nMosque\n");

		// a restaurant's text item is published with what the user typed in it
		View restaurant = toShare3(home, new File[] { photo("d.png", Color.YELLOW, 20, 20) }, "Seri Melati");
		// No category spinner is set for this share, so the wait needs both the restaurant item
		// text and a closed latest dialog before the text box is filled.
		Screens.waitFor(() -> {
			layout();
			return Screens.text(home).contains("Other notes about the menu") && !ShadowDialog.getLatestDialog().isShowing();
		});
		textItem((ViewGroup) restaurant.findViewById(R.id.islammap_fragment_share3_id_muslim_info_list)).setText("Prayer mats upstairs");
		publish(restaurant, 2);
		found = Screens.call(new Url().PLACE_SEARCH, null, "oauth_key", oauth, "query", "Restoran Seri Melati").getJSONArray("place_list");
		detail = Screens.call(new Url().PLACE_DETAIL, null, "oauth_key", oauth, "id", String.valueOf(found.getJSONObject(0).getInt("place_id")));
		// The text item is the fourth entry of the first group.
		JSONObject notes = detail.getJSONObject("place_detail").getJSONArray("detail").getJSONArray(0).getJSONObject(3);
		assertEquals("Other notes about the menu", notes.getString("item_description"));
		assertEquals("Prayer mats upstairs", notes.getString("value"));
	}

	@Test
	public void refusedPlaceShowsTheFailureAndPublishesNothing() throws Exception {
		String email = "refused" + System.nanoTime() + "@t.example";
		String oauth = Screens.user(email);
		// The stored key is the real one with a prefix, so the server refuses it. The later search
		// still uses the real key to prove nothing was stored.
		Screens.loggedIn(DatabaseSpecification.LOGIN_VIA_ISLAMAP, "unknown-" + oauth);
		MapSearchResultActivity home = home(email);
		View share3 = toShare3(home, new File[] { photo("c.png", Color.BLUE, 30, 30) }, "Pak Hamid");
		// Two toasts: "response bad", then the server's error body, which must be the latest.
		publish(share3, 2);
		assertTrue(ShadowToast.showedToast("response bad"));
		assertEquals("{\"error\":\"Invalid oauth key\"}", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("Successfully publish new place"));
		// A search with the valid key finds no such place, so a refused publish leaves nothing
		// behind.
		assertEquals(0, Screens.call(new Url().PLACE_SEARCH, null, "oauth_key", oauth, "query", "Pak Hamid")
				.getJSONArray("place_list").length());
	}

	private static MapSearchResultActivity home(String email) {
		// The activity is started with the user's email as the "email" extra.
		Intent intent = new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", email);
		return Screens.start(MapSearchResultActivity.class, intent);
	}

	@Test
	public void leavingTheNearbyListBeforeThePlacesDetailArrivesStaysLeft() throws Exception {
		String email = "leave" + System.nanoTime() + "@t.example";
		Screens.loggedIn(DatabaseSpecification.LOGIN_VIA_ISLAMAP, Screens.user(email));
		MapSearchResultActivity home = home(email);
		// toShare2 stops at the narrowed nearby list, before any place is picked.
		View share2 = toShare2(home, new File[] { photo("e.png", Color.RED, 20, 20) }, "Pak Hamid");
		View progress = share2.findViewById(R.id.islammap_fragment_share2_progressbar);
		((ListView) share2.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Back is pressed right after the tap, while the place's detail is still loading.
		home.onBackPressed();
		// A hidden progress bar means the pending request has ended, so a late arrival would
		// already have had its chance to open SHARE3.
		Screens.waitFor(() -> progress.getVisibility() == View.GONE);
		layout();
		assertTrue(fragment(home, "SHARE1").isResumed());
		// findFragmentByTag gives null here, so SHARE3 was never added.
		assertEquals(null, fragment(home, "SHARE3"));
	}

	/** Share tab → pick the photos → the nearby list, narrowed by the keyword → tap the first → FragmentShare3. */
	private static View toShare3(final MapSearchResultActivity home, File[] photos, String keyword) throws Exception {
		((ListView) toShare2(home, photos, keyword).findViewById(R.id.list)).performItemClick(null, 0, 0);
		// The tap loads the place before SHARE3 is shown, so this polls until that fragment exists
		// and is resumed.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentByTag("SHARE3");
				return f != null && f.isResumed();
			}
		});
		// Lets the new fragment lay out before its view is handed back.
		layout();
		return fragment(home, "SHARE3").getView();
	}

	/** Share tab → pick the photos → the nearby list, narrowed by the keyword to one place. */
	private static View toShare2(final MapSearchResultActivity home, File[] photos, String keyword) throws Exception {
		// The footer's share button opens SHARE1.
		home.findViewById(R.id.islammap_template_id_footer_share_btn).performClick();
		layout();
		View share1 = fragment(home, "SHARE1").getView();
		// An empty file label shows that each share starts with no photos picked, even the second
		// and third share in one test.
		assertEquals("", ((TextView) share1.findViewById(R.id.islammap_fragment_share1_id_files_tv)).getText().toString());
		share1.findViewById(R.id.islammap_fragment_share1_id_pick_btn).performClick();
		// The picker is started for a result. Intent has no equals of its own, so the next assert
		// passes only if the same object also sits in the plain started queue; reading it there
		// drains that queue.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(pick, shadowOf(home).getNextStartedActivity());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// photos must hold at least one file. The first file becomes the clip's first item and the
		// rest are added in order, giving a multi-select result.
		ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photos[0]));
		for (int i = 1; i < photos.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
		}
		Intent picked = new Intent();
		picked.setClipData(clip);
		// Delivers the picked clip to the activity as its OK result.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
		share1.findViewById(R.id.islammap_fragment_share1_id_next_btn).performClick();
		layout();

		View share2 = fragment(home, "SHARE2").getView();
		final ListView list = (ListView) share2.findViewById(R.id.list);
		// This entry is part of the full nearby list; waiting for it means the adapter captured
		// next is the unfiltered one.
		waitFor(home, "Restoran Seri Melati\nAddress: 18 Jalan Tun Perak, Kuala Lumpur\nDistance:0.19 km");
		final Object all = list.getAdapter();
		((EditText) share2.findViewById(R.id.place_search_edit)).setText(keyword);
		share2.findViewById(R.id.btn_search).performClick();
		// The search is done once the list holds a different adapter object than the full list's.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != all;
			}
		});
		// Exactly one hit, so tapping position 0 picks the keyword's place.
		assertEquals(1, list.getAdapter().getCount());
		return share2;
	}

	/** Publish, then wait for the given number of toasts. */
	private static void publish(View share3, final int toasts) throws Exception {
		// Clearing the toasts first means the count covers only this publish.
		ShadowToast.reset();
		share3.findViewById(R.id.btn_publish).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == toasts;
			}
		});
	}

	/**
	 * Gives null when no fragment has the tag.
	 */
	private static Fragment fragment(MapSearchResultActivity home, String tag) {
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Lets the main looper's clock run on, so that views lay out and spinners report their selection. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Each poll idles the looper first, so posted work and layout can change the text before it is
	 * searched.
	 */
	private static void waitFor(final Activity home, final String text) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout();
				return Screens.text(home).contains(text);
			}
		});
	}

	/**
	 * Adds into out and returns that same list; it recurses into each ViewGroup and adds each
	 * Spinner it meets.
	 */
	private static List<Spinner> spinners(View v, List<Spinner> out) {
		if (v instanceof Spinner) {
			out.add((Spinner) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				spinners(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The text box of the muslim information's text item. */
	private static EditText textItem(ViewGroup info) {
		// Each row of info must be a ViewGroup whose second child is its value widget; the first
		// row with an EditText there wins.
		for (int i = 0; i < info.getChildCount(); i++) {
			View box = ((ViewGroup) info.getChildAt(i)).getChildAt(1);
			if (box instanceof EditText) {
				return (EditText) box;
			}
		}
		throw new AssertionError("no text item");
	}

	private static File photo(String name, Color color, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// XOR with x*y makes the pixels differ, so no two photos are uniform or alike. For
				// RED (0xFFFF0000) at x=3, y=5 the pixel is 0xFFFF000F.
				image.setRGB(x, y, color.getRGB() ^ (x * y));
			}
		}
		File file = new File(Screens.app().getFilesDir(), name);
		// The format is the name's last three characters: "a.png" gives "png" and "b.jpg" gives
		// "jpg", so each name needs a three-letter extension.
		ImageIO.write(image, name.substring(name.length() - 3), file);
		return file;
	}
}
