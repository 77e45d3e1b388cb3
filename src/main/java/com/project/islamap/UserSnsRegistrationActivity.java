/*
 * Handles registration through a social network sign-in, driven by lists passed in the launching
 * intent under "facebook_param" and "facebook_param_value". onCreate shows the layout and reads
 * those two lists. getBundle assembles the same lists, plus the register URL and method, into a
 * nested list ordered url, method, param, value. Both readers call containsKey on the extras, so
 * the activity must be started with extras present.
 */
package com.project.islamap;

import android.app.Activity;
import android.os.Bundle;

import com.project.islamap.menu.R;

import java.util.ArrayList;

public class UserSnsRegistrationActivity extends Activity{
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.islammap_user_sns_registration);

			getBundleRestModule();	
		}		
				
	
		private void getBundleRestModule() {
			Bundle bundle = getIntent().getExtras();
			
			if (bundle.containsKey("facebook_param")) {
				
				ArrayList<String> param = bundle.getStringArrayList("facebook_param");
				ArrayList<String> paramValue = bundle.getStringArrayList("facebook_param_value");
			}
		}
		
		private void getBundle() {
			Bundle bundle = getIntent().getExtras();
			
			if (bundle.containsKey("facebook_param")) {
				
				ArrayList<String> url = new ArrayList<String>();
				ArrayList<String> method = new ArrayList<String>();
				String key = "facebook_param";
				String keyValue = "facebook_param_value";
				
				
				ArrayList<String> param = bundle.getStringArrayList(key);
				ArrayList<String> paramValue = bundle.getStringArrayList(keyValue);

				    	 url.add("https://api.example/api/user/register/json");
						 method.add("post");
					
				// Each inner list is one column of the request. The names and values lists must be
				// the same length and in matching order.
				ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
				data.add(url);
				data.add(method);
				data.add(param);
				data.add(paramValue);		
			}
		}		
}
