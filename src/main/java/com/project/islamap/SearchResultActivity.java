/*
 * Lists search results and fetches one place's details when a row is tapped. onCreate parses the
 * JSON passed from SearchActivity and calls addRow for each entry of "place_list". A row's click
 * handler puts the active user's auth value and that row's place id into the shared paramValue
 * array, then starts PlaceDetailTask. The task sends those pairs as GET parameters, stores the
 * reply in jsonDetailData with isResponseOk and responseMessage, and gotoDetailLocation either
 * opens SearchDetailsActivity with the reply or shows the error text.
 */
package com.project.islamap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.R;
import com.project.islamap.rest.JsonKey;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity{

	private LinearLayout list;
	private ProgressDialog dialog;
	/**
	 * Same key SearchActivity uses for its extra.
	 */
	private final String BUNDLE_KEY_JSON = "json_data_search";
	private final String URL = "https://staging.placefinder.example/api/place/detail/json";
	private JSONObject jsonSearchResult = null;
	private JSONObject jsonDetailData = null;
	private JsonKey jsonKey = new JsonKey();
	private boolean isResponseOk;
	private String responseMessage;

	/**
	 * Parallel arrays: params[i] is the parameter name sent with the value paramValue[i]; a row
	 * click fills both values before the task starts.
	 */
	private String params[] = {"oauth_key", "id"};
	private String paramValue[] = new String[2];
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_search_result);
        
        
        getBundle();
        
        list = (LinearLayout)findViewById(R.id.islammap_search_result_id_list_ll);
        
        try {
			
        	JSONArray jsonArray = jsonSearchResult.getJSONArray("place_list");
        	
        	for (int i = 0; i < jsonArray.length(); i++) {
			    // getString returns the entry as text, which is parsed again so each entry becomes
			    // a JSONObject with place_id and place_name.
			    JSONObject jo_inside = new JSONObject(jsonArray.getString(i));
			    
			    String idPlace = jo_inside.getString("place_id");
			    String namePlace = jo_inside.getString("place_name");
			    
			    // A JSONException on any entry ends the loop; rows added before it stay on screen.
			    addRow(idPlace, namePlace);
            }
        	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
	}
	
	
	/* NESTED CLASS */
	private class PlaceDetailTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(SearchResultActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestClient restClient = new RestClient(URL, getApplicationContext(), true);
				// Adds the two pairs in order: the auth value under oauth_key, then the place id
				// under id.
				for (int i = 0; i < paramValue.length; i++)
					restClient.AddParam(SearchResultActivity.this.params[i], paramValue[i]);
				restClient.Execute(RestClient.RequestMethod.GET);
				jsonDetailData = new JSONObject(restClient.getResponse());
				// Success means HTTP 200 only; anything else sends gotoDetailLocation to its toast
				// branch.
				isResponseOk = restClient.getResponseCode() == HttpURLConnection.HTTP_OK;
				responseMessage = jsonDetailData.optString("error");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
			
			// Runs on the UI thread, so it can start an activity or show a toast.
			gotoDetailLocation();
		}
	}

	/**
	 * Builds one horizontal, clickable row holding an icon and the place name, and appends it to
	 * the list layout; the click handler captures this row's idPlace.
	 */
	private void addRow(final String idPlace, final String namePlace){
		
		LinearLayout 							ll 	 = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams 				lp 	 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                        LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero widths with weights 1 and 5 split the row 1:5, so a 600 px row gives the icon 100
		// px and the text 500 px; the icon is also 100 px tall.
		LinearLayout.LayoutParams 				lp2  = new LinearLayout.LayoutParams(0,100,1.0f);
		LinearLayout.LayoutParams 				lp3  = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
		
		ll.setOrientation(LinearLayout.HORIZONTAL);
    	ll.setLayoutParams(lp);
    	ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				String auth = db.getAuthActiveUser();
				
				// paramValue is shared by all rows, so each tap overwrites the previous values
				// before starting a new task.
				paramValue[0] = auth;
				paramValue[1] = idPlace;
				
				new PlaceDetailTask().execute();
				
			}
		});
    	
    	/* INITIAL IMAGE VIEW */
    	ImageView imgPlaces = new ImageView(getApplicationContext());	
    	TextView tvPlaces  = new TextView(getApplicationContext());
    	
		/* LOAD IMAGE */
		imgPlaces.setImageResource(R.drawable.places_icon);
		
		/* LOAD TEXT */
    	tvPlaces.setText(namePlace);
    	
    	imgPlaces.setLayoutParams(lp2);
    	imgPlaces.setScaleType(ScaleType.CENTER_INSIDE);
    	
    	tvPlaces.setLayoutParams(lp3);
    	/* TEXT CSS */
    	ll.setBackgroundResource (R.drawable.listview_bg);
    	tvPlaces.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	
    	/* ADD COMPONENTS TO MAIN VIEW */
    	ll.addView(imgPlaces);
    	ll.addView(tvPlaces);
    	
    	list.addView(ll);
    }
	
	private void getBundle(){
        Bundle bundle= getIntent().getExtras();
        
    	if(bundle.containsKey(BUNDLE_KEY_JSON)){
    		try {
				jsonSearchResult = new JSONObject(bundle.getString(BUNDLE_KEY_JSON));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
	
	public void gotoDetailLocation() {
		
		if(isResponseOk){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SearchDetailsActivity.class);
				// This literal must match BUNDLE_KEY_JSON in SearchDetailsActivity.
				intent.putExtra("json_data_search_result", jsonDetailData.toString());
				startActivity(intent);
				
				
			}else{
				Toast.makeText(getApplicationContext(),responseMessage , Toast.LENGTH_LONG).show();
			}
	}
}
