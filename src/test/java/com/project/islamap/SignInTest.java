/*
 * Tests each way in from the login screen that the second launch shows: account login,
 * registration, forgotten password, Facebook, Google, and then logout. Screens are reached by
 * clicking and following Screens.next. Results are judged three ways: by toasts, by the local
 * login rows read through DatabaseHandler, and by the user record the server returns for the
 * stored key (assertHome). The Facebook and Google logins depend on accounts added to
 * Robolectric's AccountManager shadow.
 */
package com.project.islamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MainLoginActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.menu.SplashActivity;
import com.project.islamap.menu.login.UserLoginGoogleActivity;
import com.project.islamap.menu.settings.SettingMainActivity;
import com.project.islamap.models.Login;
import com.project.islamap.parameter.Url;
import com.project.islamap.service.LocationService;
import com.project.islamap.service.PrayTimeService;
import com.project.islamap.service.UserLocationService;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in jobs, driven from the login screen a second launch shows. */
@RunWith(AppRunner.class)
public class SignInTest {

	@Test
	public void accountLoginWithTheRightPasswordOpensTheMapAndAWrongOneShowsTheError() throws Exception {
		String email = email();
		// The right password used later is "secret", so that is what the user Screens.user creates
		// must have.
		Screens.user(email);
		Activity login = click(loginScreen(), R.id.islammap_main_login_id_islamap_btn);
		type(login, R.id.islammap_login_islammap_id_email_et, email);
		type(login, R.id.islammap_login_islammap_id_password_et, "wrong");
		login.findViewById(R.id.islammap_login_islammap_id_login_btn).performClick();
		toast("Wrong email or password");
		// A refused password writes no login row.
		assertTrue(logins().isEmpty());

		type(login, R.id.islammap_login_islammap_id_password_et, "secret");
		// click returns the screen that the login opens, which assertHome checks.
		assertHome(click(login, R.id.islammap_login_islammap_id_login_btn), DatabaseSpecification.LOGIN_VIA_ISLAMAP, email);
	}

	@Test
	public void registrationChecksTheFormThenRegistersAndLogsIn() throws Exception {
		Activity login = click(loginScreen(), R.id.islammap_main_login_id_islamap_btn);
		Activity form = click(login, R.id.islammap_login_islammap_id_register_tv);
		// none of these registers: the server would refuse the email at the end
		String email = email();
		int[] mandatory = { R.id.islammap_registration_id_name_et, R.id.islammap_registration_id_email_et,
				R.id.islammap_registration_id_password_et };
		String[] values = { "Ali Baba Malik", email, "pw" };
		// Round i blanks the i-th mandatory field and fills the other two. On i=2 the confirmation
		// is blanked as well, so each round lacks something required.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				type(form, mandatory[j], i == j ? "" : values[j]);
			}
			type(form, R.id.islammap_registration_id_confpasswd_et, i == 2 ? "" : "pw");
			// Reset, so the latest toast can only come from this click.
			ShadowToast.reset();
			form.findViewById(R.id.islammap_registration_id_register_btn).performClick();
			assertEquals("Some mandatory field is empty", ShadowToast.getTextOfLatestToast());
		}
		// Every field is filled from here on, so only the password mismatch can cause the message.
		type(form, R.id.islammap_registration_id_password_et, "pw");
		type(form, R.id.islammap_registration_id_confpasswd_et, "other");
		form.findViewById(R.id.islammap_registration_id_register_btn).performClick();
		assertEquals("Password is not match", ShadowToast.getTextOfLatestToast());

		type(form, R.id.islammap_registration_id_confpasswd_et, "pw");
		type(form, R.id.islammap_registration_id_country_et, "Malaysia");
		((Spinner) form.findViewById(R.id.islammap_registration_id_religion_et)).setSelection(1);
		// Idling lets the religion selection reach the form before register is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject user = assertHome(click(form, R.id.islammap_registration_id_register_btn),
				DatabaseSpecification.LOGIN_VIA_ISLAMAP, email);
		// The full name is split at its first space: "Ali Baba Malik" gives first name "Ali" and
		// last name "Baba Malik".
		assertEquals("Ali", user.getString("uacc_first_name"));
		assertEquals("Baba Malik", user.getString("uacc_last_name"));
		// Religion index 1 from the spinner is stored as "1".
		assertEquals("1", user.getString("uacc_religion"));
		assertEquals("Malaysia", user.getString("uacc_country"));
		Screens.call(new Url().USER_LOGIN, null, "email", email, "password", "pw", "type", "0"); // its password
	}

	@Test
	public void forgottenPasswordAsksForTheEmailThenShowsTheServersMessage() throws Exception {
		String email = email();
		Screens.user(email);
		Activity login = click(loginScreen(), R.id.islammap_main_login_id_islamap_btn);
		final Activity forgot = click(login, R.id.islammap_login_islammap_id_forgot_tv);
		// Submitting with an empty email only prompts for it.
		forgot.findViewById(R.id.islammap_activity_forgotpassword_submitbtn).performClick();
		assertEquals("Please input your email address", ShadowToast.getTextOfLatestToast());

		type(forgot, R.id.islammap_activity_forgotpassword_emailaddress, email);
		forgot.findViewById(R.id.islammap_activity_forgotpassword_submitbtn).performClick();
		final TextView response = (TextView) forgot.findViewById(R.id.forgot_password_response);
		// The server's answer fills the response view later, so this polls until it is not empty.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return response.getText().length() > 0;
			}
		});
		assertEquals("Password reset instructions were sent to " + email, response.getText().toString());
	}

	@Test
	public void facebookLoginPostsTheProfilesEmailOrShowsTheFailure() throws Exception {
		MainLoginActivity main = loginScreen();
		main.findViewById(R.id.islammap_main_login_id_facebook_btn).performClick();
		// With no Facebook account on the device, the click shows the failure and stores no login.
		toast("no Facebook account");
		assertTrue(logins().isEmpty());

		String email = email();
		// An account of this type lets the same button log in with its name as the email.
		shadowOf(AccountManager.get(main)).addAccount(new Account(email, "com.facebook.auth.login"));
		JSONObject user = assertHome(click(main, R.id.islammap_main_login_id_facebook_btn),
				DatabaseSpecification.LOGIN_VIA_FB, email);
		// A Facebook login is marked with uacc_isfb "1".
		assertEquals("1", user.getString("uacc_isfb"));
	}

	@Test
	public void googleLoginPostsTheDevicesAccountAndToken() throws Exception {
		MainLoginActivity main = loginScreen();
		String email = email();
		Account account = new Account(email, "com.google");
		shadowOf(AccountManager.get(main)).addAccount(account);
		// Presets the token the account manager hands out for this account and token type.
		AccountManager.get(main).setAuthToken(account, "oauth2:email", "google-token");
		main.findViewById(R.id.islammap_main_login_id_google_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginGoogleActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started activities, so the test builds the Google screen from
		// the captured intent.
		final Activity google = Robolectric.buildActivity(UserLoginGoogleActivity.class, started).setup().get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return google.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
		// Passes the Google screen's result back to the login screen, as the framework would.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(google).getResultIntent());
		JSONObject user = assertHome(Screens.next(main), DatabaseSpecification.LOGIN_VIA_GOOGLE, email);
		// A Google login keeps uacc_isfb at "0".
		assertEquals("0", user.getString("uacc_isfb"));
	}

	@Test
	public void logoutStopsTheServicesForgetsTheLoginAndReturnsToTheLoginScreen() throws Exception {
		String email = email();
		Screens.loggedIn(DatabaseSpecification.LOGIN_VIA_ISLAMAP, Screens.user(email));
		Intent intent = new Intent(Screens.app(), MapSearchResultActivity.class).putExtra("email", email);
		MapSearchResultActivity home = Screens.start(MapSearchResultActivity.class, intent);
		Activity settings = click(home, R.id.islammap_template_id_setting_btn);
		assertTrue(settings instanceof SettingMainActivity);
		settings.findViewById(R.id.home_tab_settings_id_logout_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the logout dialog; idling afterwards runs the work the confirmation posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		HashSet<String> stopped = new HashSet<String>();
		// Drains every stopped-service intent. A set ignores order and repeats.
		for (Intent s; (s = shadowOf(Screens.app()).getNextStoppedService()) != null;) {
			stopped.add(s.getComponent().getClassName());
		}
		assertTrue(stopped.contains(UserLocationService.class.getName()));
		assertTrue(stopped.contains(LocationService.class.getName()));
		assertTrue(stopped.contains(PrayTimeService.class.getName()));
		assertTrue(logins().isEmpty());
		// Both the map home and settings must be finishing.
		assertTrue(home.isFinishing() && settings.isFinishing());
		assertTrue(Screens.next(settings) instanceof MainLoginActivity);
		// A fresh launch also lands on the login screen, so the logout outlasts this process's
		// screens.
		assertTrue(Screens.next(Screens.start(SplashActivity.class, null)) instanceof MainLoginActivity);
	}

	private static String email() {
		// nanoTime keeps each address new between tests.
		return "x" + System.nanoTime() + "@t.example";
	}

	/** A fresh install launched twice: the tutorial, then the login screen. */
	private static MainLoginActivity loginScreen() throws Exception {
		Screens.device(3.1390, 101.6869);
		Screens.next(Screens.start(SplashActivity.class, null));
		return (MainLoginActivity) Screens.next(Screens.start(SplashActivity.class, null));
	}

	/** Clicks the view and returns the screen that the click opens. */
	private static Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Screens.next is given the screen that was clicked, to find what that click opened.
		return Screens.next(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void toast(final String part) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String text = ShadowToast.getTextOfLatestToast();
				// The latest toast text is null until a toast appears, hence the check before
				// matching the substring.
				return text != null && text.contains(part);
			}
		});
	}

	private static List<Login> logins() {
		// A new handler on each call reads the rows as they stand now.
		return new DatabaseHandler(Screens.app()).querySelectLogin();
	}

	/** The map home is open, one login row holds the given way in and a key the server knows for the user. */
	private static JSONObject assertHome(Activity screen, int via, String email) throws Exception {
		assertTrue(screen instanceof MapSearchResultActivity);
		List<Login> rows = logins();
		// Exactly one login row must exist after a login.
		assertEquals(1, rows.size());
		assertEquals(via, rows.get(0).getVia());
		// The row's stored key is sent as oauth_key, so the server must know it, and the email it
		// returns ties the key to this user.
		JSONObject user = Screens.call("https://api.app.example/api/user/json", null, "oauth_key", rows.get(0).getAuth());
		assertEquals(email, user.getString("uacc_email"));
		return user;
	}
}
