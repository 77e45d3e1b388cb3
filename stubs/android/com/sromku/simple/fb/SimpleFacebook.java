// Stand-in for Simple Facebook: the device's accounts stand in for the Facebook app. login()
// succeeds when AccountManager holds a "com.facebook.auth.login" account and opens a Session with
// a token made then; the profile's email is that account's name.
package com.sromku.simple.fb;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.UUID;

public class SimpleFacebook {
	private static SimpleFacebook instance;
	private Activity activity;
	private String email;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		instance.activity = activity;
		return instance;
	}

	public void login(OnLoginListener listener) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
		if (accounts.length == 0) {
			listener.onFail("Login failed: no Facebook account on this device");
			return;
		}
		email = accounts[0].name;
		Session.setActiveSession(new Session("FB-" + UUID.randomUUID().toString().replace("-", "")));
		listener.onLogin();
	}

	public void getProfile(OnProfileListener listener) {
		if (email == null) {
			listener.onFail("You are not logged in");
		} else {
			listener.onComplete(new Profile(email));
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// No Facebook activity is started by this stand-in, so no result is its own.
		return false;
	}
}
