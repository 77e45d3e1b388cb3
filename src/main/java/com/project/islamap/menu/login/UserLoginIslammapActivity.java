/*
 * Signs a user in with email and password. onClick checks that both fields are filled, then posts
 * them with type "0" to the login URL through AsyncTaskHelper, whose result reaches listener. On
 * HTTP 200, loginOk saves the returned oauth key in the login table and opens
 * MapSearchResultActivity with the email. Any other status shows the server's error text as a
 * toast. The register and forgot links open their own activities and leave this one running.
 */
package com.project.islamap.menu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.project.islamap.UserRegistrationActivity;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.ForgotPasswordActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.parameter.Url;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginIslammapActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent along with the request and compared in listener, so a result carrying any other request
	 * id is ignored.
	 */
	protected final String REQUEST_ID_REST_LOGIN = "login";

	private EditText etEmail;
	private EditText etPassword;
	private Button btnLogin;
	private TextView btnRegister;
	private TextView btnForgot;

	/**
	 * The result list is read by position: index 0 is the request id, 1 is the HTTP status as an
	 * Integer, and 2 is the parsed JSON body.
	 */
	protected AsyncTaskInterface listener = new AsyncTaskInterface() {
		@Override
		public void onResult(ArrayList<Object> result) {
			String requestId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject jsonResponse = (JSONObject) result.get(2);

			if (requestId.equals(REQUEST_ID_REST_LOGIN)) {
				if (responseCode == HttpURLConnection.HTTP_OK) {
					loginOk(jsonResponse);
				} else {
					try {
						// A non-200 body without an "error" string shows no toast; only the stack
						// trace is printed.
						new ToastMessage(getApplicationContext()).show(jsonResponse.getString("error"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	protected void loginOk(JSONObject jsonResponse) {
		String oauth_key = null;
		String email = null;
		// If a key is missing, a toast appears but the method carries on. A missing oauth_key
		// stores a null key and passes a null email. A missing userinfo still stores the key but
		// passes a null email.
		try {
			oauth_key = jsonResponse.getString("oauth_key");
			email = jsonResponse.getJSONObject("userinfo").getString("uacc_email");
		} catch (JSONException e) {
			e.printStackTrace();
			new ToastMessage(getApplicationContext()).show("JSON response doesn't contain oauth_key");
		}

		// Three values in a fixed order: the login type, the oauth key and the active status. Both
		// update and insert pair them with the columns from getColumnLogin.
		ArrayList<Object> paramValue = new ArrayList<Object>();
		paramValue.add(DatabaseSpecification.LOGIN_VIA_ISLAMAP);
		paramValue.add(oauth_key);
		paramValue.add(DatabaseSpecification.STATUS_ACTIVE);

		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		DatabaseSpecification dbSpec = new DatabaseSpecification();

		// Updates when the login table already has data and inserts otherwise, so a second login
		// does not go through insert.
		if (db.isLoginTableHasData()) {
			db.update(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);
		} else {
			db.insert(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);
		}

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MapSearchResultActivity.class);
		intent.putExtra("email", email);
		startActivity(intent);
		// Finishing takes the login screen off the back stack, so Back from the map does not
		// return here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_login_islammap);

		etEmail = (EditText) findViewById(R.id.islammap_login_islammap_id_email_et);
		etPassword = (EditText) findViewById(R.id.islammap_login_islammap_id_password_et);
		btnLogin = (Button) findViewById(R.id.islammap_login_islammap_id_login_btn);
		btnRegister = (TextView) findViewById(R.id.islammap_login_islammap_id_register_tv);
		btnForgot = (TextView) findViewById(R.id.islammap_login_islammap_id_forgot_tv);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnForgot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnLogin.getId()) {
			String email = etEmail.getText().toString();
			String password = etPassword.getText().toString();
			// Only empty fields are refused. Spaces count as content, and the email format is not
			// checked.
			if (email.length() == 0 || password.length() == 0) {
				new ToastMessage(this).show("Some mandatory field is empty");
				return;
			}
			// The request is passed as five parallel arrays: ids, URLs, methods, parameter names
			// and parameter values. Names and values are paired by index, so "type" goes with "0".
			String[] requestId = { REQUEST_ID_REST_LOGIN };
			String[] url = { new Url().USER_LOGIN };
			String[] arrMethod = { "POST" };
			String[] arrKeyValue = { "email", "password", "type" };
			String[] arrValue = { email, password, "0" };

			new AsyncTaskHelper(this, listener, true).execute(new String[][] {
					requestId, url, arrMethod, arrKeyValue, arrValue });
		} else if (id == btnRegister.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserRegistrationActivity.class);
			startActivity(intent);
		} else if (id == btnForgot.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ForgotPasswordActivity.class);
			startActivity(intent);
		}
	}
}
