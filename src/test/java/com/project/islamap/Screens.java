package com.project.islamap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.SplashActivity;
import com.project.islamap.parameter.Url;
import com.project.islamap.rest.RestClient;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the device's state, starting screens as the app starts them, and reading what they show. */
public final class Screens {

	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The network location provider on, at the given place. */
	public static void device(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
	}

	/** Waits for the screen that this one starts, and starts it. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return start(screen, started[0]);
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** Registers a new user on the server (password "secret") and returns its oauth key. */
	public static String user(String email) throws Exception {
		return call(new Url().USER_REGISTRATION, null, "email", email, "password", "secret", "firstname", "Test",
				"lastname", "User", "religion", "1", "country", "Malaysia", "strictness", "1", "region", "Selangor",
				"stay_country", "Malaysia", "stay_region", "Selangor").getString("oauth_key");
	}

	/** Installs the app (its first launch creates the database) and stores a login row as the login screens do. */
	public static void loggedIn(int via, String oauthKey) throws Exception {
		device(3.1390, 101.6869);
		next(start(SplashActivity.class, null));
		DatabaseSpecification spec = new DatabaseSpecification();
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(via);
		row.add(oauthKey);
		row.add(1);
		new DatabaseHandler(app()).insert(spec.getTableLogin(), spec.getColumnLogin(), row);
	}

	/** Publishes a place on the server as its user and returns the place id. */
	public static int place(String oauthKey, String name, double lat, double lon) throws Exception {
		JSONObject place = new JSONObject().put("place_name", name).put("place_address", name + " Street 1")
				.put("place_town", "Kuala Lumpur").put("place_country", "Malaysia").put("place_lat", lat)
				.put("place_long", lon).put("place_category", "0").put("place_strict", "1");
		return call(new Url().PLACE_PUBLISH + "?oauth_key=" + oauthKey, place.toString()).getInt("place_id");
	}

	/** A POST to the server through the app's RestClient; the answer must be 200. */
	public static JSONObject call(String url, String body, String... params) throws Exception {
		RestClient client = new RestClient(url, app(), false);
		for (int i = 0; i < params.length; i += 2) {
			client.AddParam(params[i], params[i + 1]);
		}
		if (body != null) {
			client.addJSON(body);
		}
		client.Execute(RestClient.RequestMethod.POST);
		if (client.getResponseCode() != 200) {
			throw new AssertionError(client.getResponseCode() + " " + client.getResponse());
		}
		return new JSONObject(client.getResponse());
	}

	/** The visible text of a screen, or of its latest dialog when one shows. */
	public static String text(Activity screen) {
		StringBuilder out = new StringBuilder();
		collect(screen.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
