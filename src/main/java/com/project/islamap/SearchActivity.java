/*
 * Runs a place search: the user picks a category from a spinner and types a keyword, then the
 * search button starts a background request. The spinner callback turns the chosen label into an
 * index string in selectedCategory. The click handler reads the active user's auth value and the
 * keyword into fields. SearchTask then reads those fields on a worker thread, fills jsonData,
 * isResponseOk and responseMessage, and on the UI thread either opens SearchResultActivity with
 * the JSON or shows the error text.
 */
package com.project.islamap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.SpinnerList;
import com.project.islamap.rest.JsonKey;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnItemSelectedListener{

	/**
	 * Labels for the spinner; a label's position in this array is the category value sent to the
	 * server.
	 */
	private final String [] CATEGORY = new SpinnerList().SEARCH_CATEGORY;
	private Spinner dropdown;
	private EditText etSearchKeyword;
	private Button btnSearch;
	private String keyword;
	private String selectedCategory;
	private String auth;
	private ProgressDialog dialog;
	private String responseMessage;
	private boolean isResponseOk;
	private final String URL = "https://staging.placefinder.example/api/place/search/json";
	private final String BUNDLE_KEY_JSON = "json_data_search";

	private JsonKey jsonKey = new JsonKey();
	private JSONObject jsonData;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_search);
       
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_item,CATEGORY);
        
        dropdown = (Spinner)findViewById(R.id.islammap_search_id_category_dropdown);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(SearchActivity.this);
        
        etSearchKeyword = (EditText)findViewById(R.id.islammap_search_id_keyword_et);
        
        btnSearch = (Button)findViewById(R.id.islammap_search_id_search_btn);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				auth = db.getAuthActiveUser();
				keyword = etSearchKeyword.getText().toString();
				
				toastMessage(selectedCategory);
			
				// The task reads auth, keyword and selectedCategory from these fields on its
				// worker thread, so they must be assigned before execute is called.
				new SearchActivity.SearchTask().execute();
				
			}
		});
       
        
	}
	
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Selecting the reported position keeps getSelectedItem in step with the position this
		// callback received.
		dropdown.setSelection(position);
		
		String selected = (String)dropdown.getSelectedItem();
		int 	count 	= CATEGORY.length;
		
		// the category is stored as its index in CATEGORY
		for(int i=0; i<count; i++){
			
			// For example, picking the third label sets selectedCategory to "2".
			if(CATEGORY[i].matches(selected)){
				selectedCategory = String.valueOf(i);
			}
		}
	
        
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	private void gotoSearchResult() throws JSONException{
		if(isResponseOk){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchResultActivity.class);
			// The response travels as a string extra under json_data_search, the same key
			// SearchResultActivity reads in its getBundle.
			intent.putExtra(BUNDLE_KEY_JSON, jsonData.toString());
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(),responseMessage , Toast.LENGTH_LONG).show();
		}
	}
	

	private void toastMessage(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * onPreExecute shows a dialog the user cannot cancel, doInBackground performs the request and
	 * stores its results in the activity's fields, and onPostExecute dismisses the dialog and
	 * routes to the result screen or an error toast.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(SearchActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestClient restClient = new RestClient(URL, getApplicationContext(), true);
				restClient.AddParam("oauth_key", auth);
				restClient.AddParam("query", keyword);
				restClient.AddParam("category", selectedCategory);
				restClient.Execute(RestClient.RequestMethod.GET);
				jsonData = new JSONObject(restClient.getResponse());
				// Only HTTP 200 counts as success; any other status leads to the toast in
				// gotoSearchResult.
				isResponseOk = restClient.getResponseCode() == HttpURLConnection.HTTP_OK;
				// optString yields an empty string when the body has no "error" key.
				responseMessage = jsonData.optString("error");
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
			toastMessage(auth);
			try {
				gotoSearchResult();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
