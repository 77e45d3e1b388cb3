package com.project.islamap.menu.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Signs in with the device's first Google account and returns its email and an OAuth token as
 * the "email" and "token" extras. Without an account or token the result is RESULT_CANCELED with
 * an empty Intent.
 */
public class UserLoginGoogleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length == 0) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}

		final Account account = accounts[0];
		AccountManager.get(this).getAuthToken(account, "oauth2:email", null, this, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				Intent intent = new Intent();
				try {
					String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
					intent.putExtra("email", account.name);
					intent.putExtra("token", token);
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED, intent);
				}
				finish();
			}
		}, null);
	}
}
