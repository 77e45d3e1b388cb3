/*
 * Hosts the home fragments in one placeholder, which the bottom buttons swap, putting each swap on
 * the back stack. Each onStart starts three services and registers two broadcast receivers, which
 * onStop unregisters. A place search reads the active user's auth from the local database, then a
 * background task queries the search endpoint. The task fills the static data and photo lists and
 * calls gotoMaps, which packs the places into a bundle for MapSearchResultActivity. A result
 * listener for request id "2" opens the profile settings screen on success and otherwise shows the
 * server error.
 */
package com.project.islamap.menu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.fragment.FragmentsHomeFriends;
import com.project.islamap.fragment.FragmentsHomeMain;
import com.project.islamap.fragment.FragmentsHomePhotos;
import com.project.islamap.fragment.FragmentsHomeSettings;
import com.project.islamap.menu.settings.SettingMyProfileActivity;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.rest.RestClient;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.service.LocationService;
import com.project.islamap.service.PrayTimeService;
import com.project.islamap.service.UserLocationService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Hosts the home fragments of the app.
 */
public class HomeBaseMapListActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * The profile listener compares this id with element 0 of each result list.
	 */
	private final String REQUEST_ID_REST_PROFILE = "2";

	protected final FragmentManager fragmentManager = getSupportFragmentManager();
	private LinearLayout btnSetting;
	/**
	 * Static, so every instance of this activity shares this field.
	 */
	protected static TextView btnNotification;
	private TextView btnHome;
	private TextView btnPhotos;
	private TextView btnFriends;
	protected ProgressDialog dialog;
	protected String query;
	protected double lat;
	protected double lon;
	protected LocationClient locClient;
	protected Location location;
	/**
	 * Static and replaced on each onStart; onStop unregisters whatever receiver objects these
	 * fields hold at that moment.
	 */
	protected static LocationReceiver receiver;
	protected static PrayTimeReceiver receiverPrayTime;
	protected JSONObject jsonResponse;
	/**
	 * Written on the background thread and read in onPostExecute; until a request sets it, it
	 * stays 0.
	 */
	protected int restResponseCode;
	protected String auth;
	/**
	 * Each inner list holds six strings in a fixed order: id, name, longitude, latitude, address
	 * and image file name. photo.get(i) belongs to data.get(i).
	 */
	public static ArrayList<ArrayList<String>> data;
	public static ArrayList<Bitmap> photo;


	@Override
	protected void onStart() {
		super.onStart();

		// The services are started on every onStart, not just once in onCreate.
		Intent intentLocService = new Intent();
		intentLocService.setClass(getApplicationContext(), UserLocationService.class);
		startService(intentLocService);

		Intent intentLocSend = new Intent();
		intentLocSend.setClass(getApplicationContext(), LocationService.class);
		startService(intentLocSend);

		Intent intentPray = new Intent();
		intentPray.setClass(getApplicationContext(), PrayTimeService.class);
		startService(intentPray);


		//Register BroadcastReceivers for events from the services
		IntentFilter intFilt = new IntentFilter(LocationReceiver.RESPONSE);			
		// The action is the nested class's canonical name, and the default category is added to
		// the filter.
		receiver = new LocationReceiver();
	    intFilt.addCategory(Intent.CATEGORY_DEFAULT);
	    registerReceiver(receiver, intFilt);

	    IntentFilter intFiltPrayTime = new IntentFilter(PrayTimeReceiver.RESPONSE);			
	    receiverPrayTime = new PrayTimeReceiver();
	    intFiltPrayTime.addCategory(Intent.CATEGORY_DEFAULT);
	    registerReceiver(receiverPrayTime, intFiltPrayTime);
		
	}

	@Override
	protected void onStop() {
		// Unregisters the receivers that onStart registered, so onStop relies on onStart having
		// run first.
		unregisterReceiver(receiver);
		unregisterReceiver(receiverPrayTime);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_template);

		// getBundle runs first and may add a FragmentsHomeMain when the extras contain "notif_id".
		getBundle();

		btnHome    	= (TextView) findViewById(R.id.islammap_home_base_map_list_id_home_btn);
		btnPhotos    	= (TextView) findViewById(R.id.islammap_home_base_map_list_id_photos_btn);
		btnFriends    	= (TextView) findViewById(R.id.islammap_home_base_map_list_id_friends_btn);

		btnHome.setOnClickListener(this);
		btnPhotos.setOnClickListener(this);
		btnFriends.setOnClickListener(this);

		FragmentsHomeMain fm = new FragmentsHomeMain();
		fm.setArguments(getIntent().getExtras());

		// replace: a fragment getBundle added for a notification carries the same extras
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.islammap_home_base_map_list_id_placeholder_ll,fm)
		.commit();

	}

	/** Get the active user's auth from DB, 
	 * then search places
	 */
	private void getPlaceData(){
		
		DatabaseHandler db=new DatabaseHandler(getApplicationContext());
		// The auth is fixed before the task starts, so the background thread reads a settled
		// value.
		auth=db.getAuthActiveUser();

		new SearchPlacesTask().execute();
	}
	
	private class SearchPlacesTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
			dialog = new ProgressDialog(HomeBaseMapListActivity.this);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestClient client = new RestClient("https://test-api.placesapp.example/api/place/search/json", getApplicationContext(), false);
				// Sends a GET with oauth_key and query; query is whatever the field holds when the
				// task runs.
				client.AddParam("oauth_key", auth);
				client.AddParam("query", query);
				client.Execute(RestClient.RequestMethod.GET);

				// The body is parsed before the status is read, so a body that is not JSON jumps
				// to the catch and restResponseCode keeps its earlier value.
				jsonResponse = new JSONObject(client.getResponse());
				restResponseCode = client.getResponseCode();

				if(restResponseCode == HttpURLConnection.HTTP_OK){
					
					// The lists are only replaced on HTTP 200, so any other status leaves the
					// results of an earlier search in place.
					data = new ArrayList<ArrayList<String>>();
					photo = new ArrayList<Bitmap>();
					
					JSONArray allPlaceArray = jsonResponse.getJSONArray("place_list");
					
					for (int i = 0; i < allPlaceArray.length(); i++) {
						
						ArrayList<String> content = new ArrayList<String>();
						
						// Each array entry is read as a string and parsed again as an object.
						JSONObject placeObj = new JSONObject(allPlaceArray.getString(i));
						
						String idPlace	= placeObj.getString("place_id");
						String namePlace = placeObj.getString("place_name");
						String longitude = placeObj.getString("place_long");
						String lat 	= placeObj.getString("place_lat");
						String address 	= placeObj.getString("place_address");
						String urlPicture =placeObj.getString("size_80");
						
						content.add(idPlace);
						content.add(namePlace);
						content.add(longitude);
						content.add(lat);
						content.add(address);
						content.add(urlPicture);
						data.add(content);
						
						// The image file name from size_80 is appended to the images path.
						// Downloads run one after another in list order, and any failure jumps to
						// the catch with partial lists and skips gotoMaps.
						URL url =new URL("https://test-api.placesapp.example/images/places/" +urlPicture);
						InputStream in = url.openConnection().getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(in);
						in.close();
						photo.add(bmp);
						
					}
					// Called on the background thread, and only after every place and photo has
					// loaded.
					gotoMaps();

				}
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

			// For example, a 401 with {"error":"x"} shows "x", while a 500 without that key shows
			// "REST RESPONSE CODE = 500".
			if (restResponseCode != HttpURLConnection.HTTP_OK) {
				Log.i("RESPONSE CODE", String.valueOf(restResponseCode));
				Log.i("JSON CODE", String.valueOf(jsonResponse));

				if (jsonResponse != null && jsonResponse.has("error")) {
					String errorMessage = null;
					try {
						errorMessage = jsonResponse.getString("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new ToastMessage(getApplicationContext()).show(errorMessage);
				} else {
					new ToastMessage(getApplicationContext()).show("REST RESPONSE CODE = " + restResponseCode);
				}
			}
		}
		
	}
	
	/** Next page to show Map Search Result */
	private void gotoMaps(){
		
		// With three places, the bundle holds "place_list_map_total" = "3" and the keys
		// place_list_map0, place_list_map1 and place_list_map2, each holding that place's
		// six-string list.
		int number = data.size();
        String total = String.valueOf(number);
				
		Bundle bundle = new Bundle();
		bundle.putString("place_list_map_total", total);
	    
		for(int i=0; i<number ; i++){
			String param = "place_list_map" + String.valueOf(i);
			
			bundle.putStringArrayList(param, data.get(i));
		}
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MapSearchResultActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);					
	}
	
	/**
     * Receiver for location notification events from Service.
     */
    public static class LocationReceiver extends BroadcastReceiver{

    	/**
    	 * A sender must use this same string as its broadcast action to match the filter
    	 * registered in onStart.
    	 */
    	public static final String RESPONSE = LocationReceiver.class.getCanonicalName();	

    	@Override
    	public void onReceive(Context context, Intent intent) {

    		// Reads the notification id, message, event, date-time and the "imgNotif" bitmap from
    		// the broadcast extras.
    		int notifId = intent.getExtras().getInt("notif_id_place");
    		String message = intent.getExtras().getString("notif_message");
    		String event = intent.getExtras().getString("notif_event");
    		String dateTime =intent.getExtras().getString("notif_date_time");
    		Bitmap bitmap = intent.getParcelableExtra("imgNotif");

    		   
    	}		
    }

    /**
     * Receiver for PrayerTime event from Service.
     */
    public static class PrayTimeReceiver extends BroadcastReceiver{

    	public static final String RESPONSE = PrayTimeReceiver.class.getCanonicalName();	

    	@Override
    	public void onReceive(Context context, Intent intent) {
    	}
    }

    
	@Override
	public void onClick(View v) {

		// Home maps to FragmentsHomeSettings, photos to FragmentsHomePhotos and friends to
		// FragmentsHomeFriends.
		Fragment f = null;
		int id = v.getId();

		if(id==btnHome.getId()){
			f = new FragmentsHomeSettings();
		}

		else if(id == btnPhotos.getId()){
			f = new FragmentsHomePhotos();
		}
		else if(id ==btnFriends.getId()){
			f = new FragmentsHomeFriends();
		}

		FragmentTransaction transac = getSupportFragmentManager().beginTransaction();
		transac.replace(R.id.islammap_home_base_map_list_id_placeholder_ll, f);
		// Putting the swap on the back stack lets the back key restore the previous fragment,
		// which onBackPressed handling depends on.
		transac.addToBackStack(null);
		transac.commit();


	}


	/** Go to the home main fragment directly when opened from a notification */
	private void getBundle(){

		Bundle bundle = getIntent().getExtras();
		// Only extras that contain "notif_id" trigger this extra fragment; other launches leave
		// the placeholder to onCreate.
		if(bundle != null) {
			if (bundle.containsKey("notif_id")) {

				FragmentsHomeMain f = new FragmentsHomeMain();
				f.setArguments(bundle);

				getSupportFragmentManager().beginTransaction()
				.add(R.id.islammap_home_base_map_list_id_placeholder_ll, f)
				.commit();				
			}
		}
	}

	/** Get response for edit profile */
	private AsyncTaskInterface asyncTaskInterface = new AsyncTaskInterface() {

		@Override
		public void onResult(ArrayList<Object> response) {

			String reqId = (String) response.get(0);
			int responseCode = (Integer) response.get(1);
			JSONObject json = (JSONObject) response.get(2);

			try {
				// Results for other request ids are ignored. On a non-200 status the body's
				// "error" is shown, and a body without it only prints the JSONException.
				if (reqId.equals(REQUEST_ID_REST_PROFILE)) {
					if (responseCode == HttpURLConnection.HTTP_OK) {

						Intent intent =new Intent(getApplicationContext(), SettingMyProfileActivity.class);
						startActivity(intent);

					} else {
						ToastMessage message = new ToastMessage(getApplicationContext());
						message.show(json.getString("error"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	
}
