package com.project.islamap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.project.islamap.common.CommonFunction;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.notifications.PushNotificationLocation;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * location service for push notification
 *
 */
public class LocationService extends Service {

	private static final int SLEEP = 60*1000; //1 minute = 60 seconds = 60000 ms
	protected JSONObject jsonResponse;
	protected double lon;
	protected double lat;

	public static volatile boolean isAppRunningForeground = false; // determine if the app is running on foreground or background
	private Thread locationThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationThread.interrupt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// started again while running: the running thread keeps polling
		if (locationThread != null && locationThread.isAlive()) {
			return Service.START_STICKY;
		}
		locationThread = new Thread() {
			public void run() {
				while (true) {

					DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
					CommonFunction commonFunction = new CommonFunction();
					String filename = "locationplacelog.txt";

					boolean isLocationServiceRunning = databaseHandler.isNotificationServiceRunning(DatabaseSpecification.ID_LOCATION_SERVICE);
					if (isLocationServiceRunning){
						try {
							Thread.sleep(SLEEP);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						Log.i("LOCATION SERVICE", "running");

						boolean isUserLocationExist = databaseHandler.isUserLocationAvailable();
						if(isUserLocationExist == true){
							lon = databaseHandler.getUserLocationLongitude();
							lat = databaseHandler.getUserLocationLatitude();
							Log.i("LOCATION SERVICE", lon + "," + lat);
							requestIslamapPlaces(databaseHandler.getActiveRadiusValue());
							commonFunction.writeLog(filename, "LOCATION SERVICE IS RUNNING and RADIUS is " + databaseHandler.getActiveRadiusValue());
						}
					}
					else{
						Log.i("LOCATION SERVICE", "stop");
						commonFunction.writeLog(filename, "LOCATION SERVICE NOT RUNNING");
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		locationThread.start();

		return Service.START_STICKY;
	}

	//request to the server to get list of islammap places based on user location
	private void requestIslamapPlaces(String radius) {

		System.out.println(lon + ", " + lat);

		DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
		String oauthKey = databaseHandler.getAuthActiveUser();

		RestClient client = new RestClient("https://test-api.example/api/place/search/json", getApplicationContext(), false);
		client.AddParam("oauth_key", oauthKey);
		client.AddParam("location", lat + ", " + lon);
		client.AddParam("radius", radius);
		client.AddParam("order_by", "1");

		try {
			client.Execute(RestClient.RequestMethod.GET);
			String response = client.getResponse();
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		int restResponseCode = client.getResponseCode();
		if (restResponseCode==HttpURLConnection.HTTP_OK){
			try {

				ArrayList<Integer> newListId = new ArrayList<Integer>();
				JSONArray placeArray = jsonResponse.getJSONArray("place_list");

				for (int i=0; i<placeArray.length(); i++){
					String place = placeArray.getString(i);
					JSONObject jsonObject = new JSONObject(place);
					String placeId = jsonObject.getString("place_id");
					newListId.add(Integer.parseInt(placeId));
				}

				//create the notification message
				String notifMessage = "Found "+newListId.size()+" islammap place around you";

				//sorting ascending
				Collections.sort(newListId);

				//build concatenation of current list key
				StringBuffer strBuff = new StringBuffer();
				for(Integer i : newListId){
					strBuff.append(String.valueOf(i) + ",");
				}
				//current list key, in which the list of placeid is concatenated. example 23,25,30
				String currentListKey = strBuff.toString();

				if (newListId.size()>0){

					//boolean for determining whether to show the list of places
					boolean isShow = false;

					//get the diff notification info,
					//if not yet have data, then write new data
					//else, update the new data.
					//check if currentListKey is different to the previous list key
					boolean isExist = databaseHandler.isDiffNotifTableHasData();
					if (isExist){
						String prevListKey = databaseHandler.getDiffNotif();
						Log.i("LOCATION SERVICE", "diff notif db has data");
						Log.i("LOCATION SERVICE", prevListKey);
						Log.i("LOCATION SERVICE", currentListKey);
						if (currentListKey.equals(prevListKey)){
							isShow = false;
						}
						else{
							databaseHandler.updateDiffNotification(currentListKey);
							isShow = true;
						}
					}
					else{
						Log.i("LOCATION SERVICE", "insert db");
						Log.i("LOCATION SERVICE", currentListKey);

						ArrayList<Object> objectList = new ArrayList<Object>();
						objectList.add(DatabaseSpecification.ID_NOTIF);
						objectList.add(currentListKey);
						databaseHandler.insert(new DatabaseSpecification().getTableDiffNotifLocation(), 
								new DatabaseSpecification().getColumnDiffNotifLocation(), objectList);
						isShow = true;
					}

					if (isShow){
						//check if the app is running, if yes, then show the list of places inside the app
						if (isAppRunningForeground){
							//App is running
							Log.i("LOCATION SERVICE", "foreground notification");
							sendBroadcast(jsonResponse.toString(), notifMessage);
						}
						else{
							//App is not running
							//send push notification to show the list of places

							Log.i("LOCATION SERVICE", "show push notification");

							PushNotificationLocation pushNotificationLocation 
							= new PushNotificationLocation(getApplicationContext(), jsonResponse.toString());
							pushNotificationLocation.show(notifMessage);
						}

						//tell the server the notification has been received by user
						sendNotifNearPlace(oauthKey, currentListKey);
					}

				}
				else{
					System.out.println("PLACE QUERY SIZE IS 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//send notification has been received by user.
	//request to the server
	private void sendNotifNearPlace(String oauthKey, String currentListKey) {

		//combine all the placeId to be notified
		String placeIdCombine = currentListKey.substring(0, currentListKey.length()-1);

		//request to the server
		RestClient client = new RestClient("https://test-api.example/api/place/notify/json" + "?" + "oauth_key" + "=" + oauthKey, getApplicationContext(), false);
		client.AddParam("place_id", placeIdCombine);

		try {
			client.Execute(RestClient.RequestMethod.GET);
			String response = client.getResponse();
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String filename = "sendnotifplace.txt";
		CommonFunction commonFunction = new CommonFunction();

		int restStatusCode = client.getResponseCode();
		if(restStatusCode == HttpURLConnection.HTTP_OK){
			commonFunction.writeLog(filename, "Successfully send notif near place and place list is " + placeIdCombine);
		}
		else{
			commonFunction.writeLog(filename, "Failed during sending notif near place with response code = " + restStatusCode + " and place list is " + placeIdCombine);
		}
	}

	//send broadcast to show a list of places inside the app
	private void sendBroadcast(String responseJson, String message){
		Intent intent = new Intent();
		intent.setAction(MapSearchResultActivity.LocationReceiver.RESPONSE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("push_notification_placelist_json", responseJson);
		intent.putExtra("push_notification_placelist_message", message);

		sendBroadcast(intent);  
	}
}
