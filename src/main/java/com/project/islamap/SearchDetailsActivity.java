/*
 * Shows one place's details from a JSON string passed in the launching intent, and offers a button
 * that opens the login screen. getBundle parses the extra into jsonData first, then onCreate
 * copies five text fields from its "place_summary" object into the edit boxes.
 */
package com.project.islamap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.project.islamap.menu.R;
import com.project.islamap.menu.login.UserLoginIslammapActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailsActivity extends Activity{
	
	/**
	 * Must equal the extra name SearchResultActivity uses when it starts this screen.
	 */
	private final String BUNDLE_KEY_JSON = "json_data_search_result";
	private EditText etName, etAddress, etTown ,etCountry ,etDesc;
	private JSONObject jsonData;
	private JSONObject jsonPlaceSummary;
	
	private Button btnLogin;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_search_details);
        
        // Runs before the views are filled because the block below reads jsonData.
        getBundle();
        
        etName = (EditText)findViewById(R.id.islammap_search_details_id_name_tv);
        etAddress = (EditText)findViewById(R.id.islammap_search_details_id_address_tv);
        etTown = (EditText)findViewById(R.id.islammap_search_details_id_town_tv);
        etCountry = (EditText)findViewById(R.id.islammap_search_details_id_country_tv);
        etDesc = (EditText)findViewById(R.id.islammap_search_details_id_desc_tv);
        
        btnLogin = (Button)findViewById(R.id.gobacklogin);
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UserLoginIslammapActivity.class);
				startActivity(intent);
			}
		});
        
        try {
			
			// getString throws when a key is missing, so the boxes after the first missing key
			// stay empty while earlier ones keep their text.
			jsonPlaceSummary = jsonData.getJSONObject("place_summary");
			
			etName.setText(jsonPlaceSummary.getString("place_name").toString());
			etAddress.setText(jsonPlaceSummary.getString("place_address").toString());
			etTown.setText(jsonPlaceSummary.getString("place_town").toString());
			etCountry.setText(jsonPlaceSummary.getString("place_country").toString());
			etDesc.setText(jsonPlaceSummary.getString("place_description").toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
	}
	
	
	private void getBundle(){
        Bundle bundle= getIntent().getExtras();
        
    	// jsonData stays null when the key is absent or the string does not parse.
    	if(bundle.containsKey(BUNDLE_KEY_JSON)){
    		try {
				jsonData = new JSONObject(bundle.getString(BUNDLE_KEY_JSON));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    }
	
	

}
