/*
 * Exercises the friends tab of the home screen against the server through the shared Screens
 * helpers. The first test creates Facebook-style accounts, follows one of them and fetches the
 * server's friend list. It then opens the tab and checks the row count, each row's follow state
 * and the invite toast. The second test checks that a non-Facebook login is refused with a toast.
 * Account names carry System.nanoTime so that repeated runs create distinct users.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.Url;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class FriendsTest {

	@Test
	public void facebookLoginListsFriendsWithTheirFollowStateAndInvitesOthers() throws Exception {
		long t = System.nanoTime();
		// oauth is the logged-in user; amir stays unfollowed while siti is followed below, giving
		// the two follow states the list must show.
		String oauth = facebook("me" + t);
		facebook("amir" + t);
		JSONObject siti = Screens.call(new Url().USER_PROFILE, null, "oauth_key", facebook("siti" + t));
		Screens.call(Url.FOLLOW, null, "oauth_key", oauth, "userid", siti.getString("uacc_id"));
		JSONArray friends = Screens.call(Url.LIST_FRIENDS, null, "oauth_key", oauth).getJSONArray("friends");

		final ListView list = friendsTab(1, oauth);
		// The adapter is set asynchronously, so the count is read only after it appears.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The list must show exactly as many rows as the server's friends array holds for the same
		// key.
		assertEquals(friends.length(), list.getAdapter().getCount());
		assertEquals("Not Following", status(list, "amir" + t));
		assertEquals("Following", status(list, "siti" + t));
		// This entry is expected to carry the Invite state rather than a follow state.
		assertEquals("Invite", status(list, "Aminah Yusof"));

		// Child 1 of a row is its state view; clicking the Invite view must produce the request
		// toast once the main looper has run.
		row(list, "Aminah Yusof").getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherLoginsAreToldToLoginWithFacebook() throws Exception {
		friendsTab(0, Screens.user("g" + System.nanoTime() + "@t.example"));
		assertEquals("You have to login using facebook to view this page", ShadowToast.getTextOfLatestToast());
	}

	/** Logs in on the server as Facebook's login does, for a new account named by its email's first part. */
	private static String facebook(String name) throws Exception {
		// type 1 marks this as a Facebook login; the access token is built from the name, and the
		// returned oauth_key is what the other calls take.
		return Screens.call(new Url().USER_LOGIN, null, "email", name + "@t.example", "accesstoken", "FB-" + name, "type", "1")
				.getString("oauth_key");
	}

	private static ListView friendsTab(int via, String oauth) throws Exception {
		// via is passed as the login kind: 1 takes the Facebook path and 0 the other login path.
		Screens.loggedIn(via, oauth);
		MapSearchResultActivity home = Screens.start(MapSearchResultActivity.class,
				new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", "x@t.example"));
		home.findViewById(R.id.islammap_template_id_footer_friend_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) home.findViewById(R.id.list_friend_view);
	}

	/** The row of the named friend, with the list tall enough to hold every row. */
	private static ViewGroup row(ListView list, String name) {
		// Measured 100000 px tall so that the ListView lays out every row as a child; otherwise
		// only the rows that fit would exist and later names would not be found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		for (int j = 0; j < list.getChildCount(); j++) {
			ViewGroup row = (ViewGroup) list.getChildAt(j);
			// Child 0 of a row is the name text.
			if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static String status(ListView list, String name) {
		View state = row(list, name).getChildAt(1);
		// The state view must be visible, not just present.
		assertTrue(state.isShown());
		return ((TextView) state).getText().toString();
	}
}
