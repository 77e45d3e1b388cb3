/*
 * Runs the login screen, which offers three ways in: a separate app-account screen, Facebook, or a
 * Google screen started for a result. The Facebook and Google paths each post an email, an access
 * token and a type code to the login API through AsyncTaskHelper, and the shared listener receives
 * the reply. Field via records which path started the request, so loginOk can store the matching
 * type in the login table. After storing it, the screen opens the map search screen and closes
 * itself.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.login.UserLoginGoogleActivity;
import com.project.islamap.menu.login.UserLoginIslammapActivity;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginActivity extends Activity implements View.OnClickListener{
	private LinearLayout btnLoginIslammap;
	private LinearLayout btnLoginFb;
	private LinearLayout btnLoginGoogle;
	protected SimpleFacebook mSimpleFacebook;
	
	/**
	 * Request code used to recognise the Google screen's reply in onActivityResult.
	 */
	protected final int REQCODE_GP = 69;
	
	/**
	 * Both the Facebook and Google posts send this id, so the listener's one branch handles either
	 * reply.
	 */
	protected final String REQUEST_ID_REST_LOGIN_FB = "1";
	protected final String IS_FB = "1";
	protected final String IS_GP = "2";
	/**
	 * Holds IS_FB or IS_GP and must be set before the request is sent, because loginOk parses it
	 * into the stored type.
	 */
	protected String via;
	
	/**
	 * Reads the helper's result by position: request id at 0, HTTP status at 1, parsed JSON body
	 * at 2. Only a status of 200 counts as success, and replies with any other request id are
	 * ignored.
	 */
	protected AsyncTaskInterface listener = new AsyncTaskInterface() {
		@Override
		public void onResult(ArrayList<Object> result) {
			String requestId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject jsonResponse = (JSONObject) result.get(2);

			boolean isRequestLogin = requestId
					.equals(REQUEST_ID_REST_LOGIN_FB);

			try {
				if (isRequestLogin) {
					if (responseCode == HttpURLConnection.HTTP_OK) {
						loginOk(jsonResponse);
					} else {
						loginError(jsonResponse, responseCode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Shows the server's "error" text if present; otherwise shows the status, so a 500 reply gives
	 * "Response code = 500".
	 */
	protected void loginError(JSONObject jsonResponse, int responseCode) {
		if (jsonResponse.has("error")) {
			try {
				new ToastMessage(getApplicationContext()).show(jsonResponse.getString("error"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		} else {
			String msg = "Response code = "+responseCode;
			new ToastMessage(getApplicationContext()).show(msg);
		}
	}


	/**
	 * Finishing here removes the login screen, so Back from the map does not return to it.
	 */
	protected void islammapHome(String email) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MapSearchResultActivity.class);
		intent.putExtra("email", email);
		startActivity(intent);
		finish();
	}


	/**
	 * For a Google login, via is "2", so type 2 is stored along with the returned oauth_key as an
	 * active row.
	 */
	protected void loginOk(JSONObject jsonResponse) {
		int type = Integer.parseInt(via);
		String oauth_key = null;
		String email = null;
		try {
			oauth_key = jsonResponse.getString("oauth_key");
			JSONObject jsonUserinfo = jsonResponse.getJSONObject("userinfo");
			email = jsonUserinfo.getString("uacc_email");
		} catch (JSONException e) {
			e.printStackTrace();
			new ToastMessage(getApplicationContext()).show("JSON response doesn't contain oauth_key");
		}
		
		// These values are matched by position with getColumnLogin(): type, oauth key, then the
		// status.
		ArrayList<Object> paramValue = new ArrayList<Object>();
		paramValue.add(type);
		paramValue.add(oauth_key);
		paramValue.add(DatabaseSpecification.STATUS_ACTIVE);
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		DatabaseSpecification dbSpec = new DatabaseSpecification();
		
		// The table keeps a single login row, so an existing one is updated rather than a second
		// being inserted.
		if (db.isLoginTableHasData()) {
			db.update(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);
		} else {
			db.insert(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);			
		}
		
		islammapHome(email);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.islammap_main_login);
		
		btnLoginIslammap = (LinearLayout) findViewById(R.id.islammap_main_login_id_islamap_btn);
		btnLoginFb = (LinearLayout) findViewById(R.id.islammap_main_login_id_facebook_btn);
		btnLoginGoogle = (LinearLayout) findViewById(R.id.islammap_main_login_id_google_btn);
		
		btnLoginIslammap.setOnClickListener(this);
		btnLoginFb.setOnClickListener(this);
		btnLoginGoogle.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Matches the clicked view by id against the three buttons bound in onCreate.
		if (arg0.getId() == btnLoginIslammap.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserLoginIslammapActivity.class);
			startActivity(intent);
			finish();
		} else if (arg0.getId() == btnLoginFb.getId()) {
			loginFb();
		} else if (arg0.getId() == btnLoginGoogle.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserLoginGoogleActivity.class);
			// The reply is handled in onActivityResult under REQCODE_GP.
			startActivityForResult(intent, REQCODE_GP);
		}
		
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		 // Fetches the SimpleFacebook instance again on each resume, so it is bound to the current
		 // activity.
		 mSimpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Calls the onActivityResult of SimpleFacebook.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data); 

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the Google screen's reply is handled here; it returns its email and token as
		// "email" and "token" extras.
		if(requestCode == REQCODE_GP){
			via = IS_GP;
			String email = data.getStringExtra("email");
			String token = data.getStringExtra("token");
			
			String[] requestId = {REQUEST_ID_REST_LOGIN_FB}; //requestId
			String[] url = {"https://test.maps.example/api/user/login/json"}; //url
			String[] arrMethod = {"POST"};
		    String[] arrKeyValue = { "email", "accesstoken", "type" };
		    String[] arrValue = { email, token, IS_GP };
		    
		    // The arrays are passed by position: request id, URL, HTTP method, parameter names,
		    // then parameter values.
		    new AsyncTaskHelper(this, listener, true).execute(new String[][] {
					requestId, url, arrMethod, arrKeyValue, arrValue });

		}
	}
	
	/**
	 * The login runs in steps: login, then onLogin requests the profile, then onComplete posts the
	 * email and the active session token with type IS_FB.
	 */
	private void loginFb() {
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		via = IS_FB;
		
		OnProfileListener onProfileListener = new OnProfileListener() {

			@Override
			public void onComplete(Profile profile) {
				String email = profile.getEmail();
				String accessToken = Session.getActiveSession().getAccessToken();
				String[] requestId = {REQUEST_ID_REST_LOGIN_FB}; //requestId
				String[] url = {"https://test.maps.example/api/user/login/json"}; //url
				String[] arrMethod = {"POST"};
			    String[] arrKeyValue = { "email", "accesstoken", "type" };
			    String[] arrValue = { email, accessToken, IS_FB };
			    
			    System.out.println("https://test.maps.example/api/user/login/json");
			    System.out.println(email);
			    System.out.println(IS_FB);
			    
			    
			    new AsyncTaskHelper(MainLoginActivity.this, listener, true).execute(new String[][] {
						requestId, url, arrMethod, arrKeyValue, arrValue });

			}
			
			@Override
			public void onFail(String reason) {
				new ToastMessage(getApplicationContext()).show(reason);
			}
			
			@Override
			public void onException(Throwable throwable) {
				new ToastMessage(getApplicationContext()).show(throwable.getMessage());
			}
		};
		
		// Failures, exceptions and refused permissions only show a toast, so no request is sent.
		OnLoginListener onLoginListener = new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				new ToastMessage(getApplicationContext()).show(reason);
			}

			@Override
			public void onException(Throwable throwable) {
				new ToastMessage(getApplicationContext()).show(throwable.getMessage());
			}

			@Override
			public void onThinking() {
				new ToastMessage(getApplicationContext()).show("Connecting to facebook, please wait..");
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				new ToastMessage(getApplicationContext()).show("Not Accepted Permission "+type.toString());
			}

			@Override
			public void onLogin() {
				mSimpleFacebook.getProfile(onProfileListener);
			}
			
		};
		mSimpleFacebook.login(onLoginListener);
	}
}
