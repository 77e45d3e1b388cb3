/*
 * Sends the entered email address to the forgot-password endpoint and shows the server's reply.
 * The send button checks that the field is not empty and posts the address through AsyncTaskHelper
 * under the request id "forgot_password". The listener then shows the body's "message" in a text
 * view on HTTP 200, or its "error" as a toast on any other status. The back text view closes the
 * screen.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
		OnClickListener {

	/**
	 * Holds this activity so the anonymous listener can use it as the toast context; it is only
	 * set at the end of onCreate.
	 */
	Activity activity;

	/**
	 * The helper hands this id back as the first element of the result list, and the listener
	 * compares against it to choose its handling.
	 */
	String REQUEST_ID_REST_USER_FORGOTPASSWD = "forgot_password";

	TextView backBtn;
	Button sendBtn;
	EditText editText;

	TextView txtResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_activity_forgotpassword);

		txtResponse	= (TextView) findViewById(R.id.forgot_password_response);

		editText = (EditText) findViewById(R.id.islammap_activity_forgotpassword_emailaddress);

		sendBtn = (Button) findViewById(R.id.islammap_activity_forgotpassword_submitbtn);
		sendBtn.setOnClickListener(this);

		backBtn = (TextView) findViewById(R.id.backbtn);
		backBtn.setOnClickListener(this);
		
		activity = this;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == sendBtn.getId()) {

			// Only the length is checked, so an address made only of spaces is still sent.
			if (editText.getText().length() == 0) {
				Toast.makeText(this, "Please input your email address", Toast.LENGTH_SHORT).show();
			} else {
				String emailaddr = editText.getText().toString();
				forgotPassword(emailaddr);
			}

		} else if (id == backBtn.getId()) {
			finish();
		}

	}

	private AsyncTaskInterface listener = new AsyncTaskInterface() {

		@Override
		public void onResult(ArrayList<Object> response) {
			// The result list is positional: index 0 is the request id, index 1 the HTTP status
			// and index 2 the parsed JSON body.
			String reqId = (String) response.get(0);
			int responseCode = (Integer) response.get(1);
			JSONObject result = (JSONObject) response.get(2);
			// Any status other than 200 takes the error branch whatever the request id; if the
			// body has no "error" key, only the stack trace is printed.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// do this when success
				if (reqId.equals(REQUEST_ID_REST_USER_FORGOTPASSWD)) {
					System.out.println(result.toString());
					try {
						String message = result.getString("message");
						txtResponse.setText(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}

			} else {
				// do this when error
				try {
					Toast.makeText(activity, result.getString("error"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	private void forgotPassword(String emailaddr) {
		// These are parallel one-element arrays: entry i of each array describes one request, here
		// a single POST whose parameter "email" carries the input.
		String[] reqId = new String[] { REQUEST_ID_REST_USER_FORGOTPASSWD };
		String[] url = new String[] { "https://test-api.placesapp.example/api/user/forgotpassword/json" };
		String[] method = new String[] { "POST" };
		String[] params = new String[] { "email" };
		String[] value = new String[] { emailaddr };

		AsyncTaskHelper helper = new AsyncTaskHelper(this, listener, true);
		helper.execute(reqId, url, method, params, value);
	}
}
