/*
 * Drives the user-profile screens against the live server. publisher builds a user with one
 * favourite place, one user it follows and one follower, each of whom owns a place. The two tests
 * open that user's profile either as another viewer through a place's details or as the user
 * itself through settings. list taps a tab and waits for its single row, waitText polls a button
 * label, and id turns an oauth key into the user id that the follow calls take. Each test puts
 * System.nanoTime in its place names, so rows left by earlier runs on the same server never match.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.MyProfileActivity;
import com.project.islamap.menu.PrayerTimeActivity;
import com.project.islamap.menu.R;
import com.project.islamap.menu.UserProfileActivity;
import com.project.islamap.parameter.Url;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ProfileTest {

	/**
	 * Asks the server for the profile behind the key and returns its uacc_id, the value that
	 * FOLLOW and IS_FOLLOWING take as userid.
	 */
	static String id(String key) throws Exception {
		return Screens.call(new Url().USER_PROFILE, null, "oauth_key", key).getString("uacc_id");
	}

	/** A user who favours one place, follows a user with a place and has a follower with a place. */
	static String[] publisher(String tag) throws Exception {
		// All three places sit at the same point, and each name carries the tag, so each profile
		// list holds exactly one row.
		String key = MapTest.user(), followee = MapTest.user(), follower = MapTest.user();
		int fav = Screens.place(key, tag + " Favourite", 3.1, 101.1);
		Screens.place(followee, tag + " Followed", 3.1, 101.1);
		Screens.place(follower, tag + " Follower", 3.1, 101.1);
		// The user favours its own place, which is the place the viewer later opens to reach this
		// profile.
		Screens.call(Url.PLACE_FAV + "?oauth_key=" + key, null, "place_id", "" + fav);
		// key follows followee and follower follows key, which is why the following and follower
		// counts both read 1.
		Screens.call(Url.FOLLOW, null, "oauth_key", key, "userid", id(followee));
		Screens.call(Url.FOLLOW, null, "oauth_key", follower, "userid", id(key));
		return new String[] { key, id(key) };
	}

	/** Taps a list button and waits for the rows the server lists; returns the list. */
	static LinearLayout list(Activity screen, int button, String row) throws Exception {
		// A button of 0 skips the tap, for the list the profile shows as soon as it opens.
		if (button != 0) {
			screen.findViewById(button).performClick();
		}
		// A row reads as the place name, then its address, which Screens.place builds as the name
		// plus " Street 1".
		PlaceDetailsTest.shows(screen, row + "\n" + row + " Street 1\n");
		LinearLayout list = (LinearLayout) screen.findViewById(com.project.islamap.R.id.islammap_usr_profile_other_listplace);
		// The tag keeps every other place out, so any count but 1 fails.
		assertEquals(1, list.getChildCount());
		return list;
	}

	static void waitText(Button b, String text) throws Exception {
		// Screens.waitFor idles the main looper between checks, which lets the follow request's
		// answer reach the button; it fails after 30 seconds.
		Screens.waitFor(() -> b.getText().toString().equals(text));
	}

	@Test
	public void thePublishersProfileShowsListsAndFollowsAndUnfollows() throws Exception {
		String tag = "Pub" + System.nanoTime();
		String[] pub = publisher(tag);
		String viewer = MapTest.user();
		// The viewer is a fresh user with no link to the publisher, so the button starts at
		// Follow.
		Activity details = PlaceDetailsTest.open(viewer, tag + " Favourite");
		details.findViewById(R.id.islammap_fragment_place_detail_id_user_pic_iv).performClick();
		Activity profile = Screens.next(details);
		assertTrue(profile instanceof UserProfileActivity);
		assertTrue(Screens.text(profile).contains("Test User\nMuslim\n"));
		PlaceDetailsTest.loaded((ImageView) profile.findViewById(R.id.usr_profile_other_img_pict));
		assertEquals("1", PlaceDetailsTest.view(profile, R.id.usr_profile_other_txt_following_val).getText().toString());
		assertEquals("1", PlaceDetailsTest.view(profile, R.id.usr_profile_other_txt_follower_val).getText().toString());
		list(profile, 0, tag + " Favourite");
		list(profile, R.id.usr_profile_other_btn_follower, tag + " Follower");
		LinearLayout following = list(profile, R.id.usr_profile_other_btn_following, tag + " Followed");

		Button follow = (Button) profile.findViewById(R.id.usr_profile_other_btn_follow);
		assertEquals("Follow", follow.getText().toString());
		follow.performClick();
		waitText(follow, "Unfollow");
		// Each label change is checked against the server's own answer, not only the screen.
		assertTrue(Screens.call(Url.IS_FOLLOWING, null, "oauth_key", viewer, "userid", pub[1]).getBoolean("isfollowing"));
		follow.performClick();
		waitText(follow, "Follow");
		assertFalse(Screens.call(Url.IS_FOLLOWING, null, "oauth_key", viewer, "userid", pub[1]).getBoolean("isfollowing"));

		// Tapping a list row opens that place's details, which MapTest.details reads.
		following.getChildAt(0).performClick();
		assertTrue(MapTest.details(profile).contains(tag + " Followed\n" + tag + " Followed Street 1\n"));
	}

	@Test
	public void myProfileFromSettingsShowsMeAndMyListsAndOpensPrayerTimes() throws Exception {
		String tag = "Me" + System.nanoTime();
		String[] me = publisher(tag);
		// Logs the publisher in, so the profile reached from settings is its own.
		MapSearchResultActivity home = MapTest.home(me[0]);
		home.findViewById(R.id.islammap_template_id_setting_btn).performClick();
		Activity settings = Screens.next(home);
		settings.findViewById(R.id.home_tab_settings_id_myprofile_btn).performClick();
		Activity profile = Screens.next(settings);
		assertTrue(profile instanceof MyProfileActivity);
		assertTrue(Screens.text(profile).contains("Test User\nMuslim\nSelangor,Malaysia\nSelangor,Malaysia\n"));
		PlaceDetailsTest.loaded((ImageView) profile.findViewById(R.id.usr_profile_other_img_pict));
		list(profile, 0, tag + " Favourite");
		list(profile, R.id.usr_profile_other_btn_following, tag + " Followed");
		// Only the follower row is tapped, and its place must open in the details screen.
		list(profile, R.id.usr_profile_other_btn_follower, tag + " Follower").getChildAt(0).performClick();
		assertTrue(MapTest.details(profile).contains(tag + " Follower Street 1"));
		profile.findViewById(com.project.islamap.R.id.usr_profile_btn_prayer).performClick();
		assertTrue(Screens.next(profile) instanceof PrayerTimeActivity);
	}
}
