/*
 * Keeps the user's last known position in the database. onCreate builds a Play services
 * LocationClient. onStartCommand starts one thread that wakes each minute and connects the client
 * if it is not yet connected; otherwise it stores the client's last location through insertLoc.
 * The connection callbacks are empty, so the connection state is found only by this polling.
 * onDestroy interrupts the thread and disconnects the client.
 */
package com.project.islamap.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.project.islamap.common.CommonFunction;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * user location service
 *
 */
public class UserLocationService extends Service implements 
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener {

	private static final int SLEEP = 60*1000; //1 minute

	/**
	 * Written only by the loop thread, together with lon and lat.
	 */
	protected Location location;
	protected double lon;
	protected double lat;
	protected JSONObject jsonResponse;
	protected LocationClient locClient;
	private Thread detectLocationService;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// started again while running: the running thread keeps polling
		if (detectLocationService != null && detectLocationService.isAlive()) {
			return Service.START_STICKY;
		}
		detectLocationService = new Thread(){
			public void run() {
				while (true) {

					try {
						Thread.sleep(SLEEP);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}

					if (locClient != null){
						Log.i("USER LOCATION SERVICE", "running");
						// A disconnected client is only asked to connect, and the location is read
						// on a later pass. The first fix is therefore stored two minutes after
						// start at the earliest.
						if (locClient.isConnected() == false){
							locClient.connect();
						}
						else{
							location = locClient.getLastLocation();
							// getLastLocation may return null when no fix is known; that minute is
							// then skipped.
							if (location != null){
								lon = location.getLongitude();
								lat = location.getLatitude();
								Log.i("USER LOCATION SERVICE", location.toString());
								//write lon and lat to db
								insertLoc();
							}
						}
					}
				}
			}
		};
		detectLocationService.start();
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		// Built here so it exists before onStartCommand starts the thread that uses it. The
		// service itself serves as both the connection and the failure listener.
		locClient = new LocationClient(getApplicationContext(), this, this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		detectLocationService.interrupt();
		locClient.disconnect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onDisconnected() {

	}

	private void insertLoc(){
		//insert user's location to db
		String date = new CommonFunction().getDate() + ", " + new CommonFunction().getTime();
		DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
		DatabaseSpecification databaseSpecification = new DatabaseSpecification();
		boolean isExist = databaseHandler.isUserLocationAvailable();
		if (isExist){
			//user location already exists, update its longitude and latitude
			databaseHandler.update(databaseSpecification.getTableUserLocation(), "lon", String.valueOf(lon), 1);
			databaseHandler.update(databaseSpecification.getTableUserLocation(), "lat", String.valueOf(lat), 1);
		}
		else{
			//no user location stored yet, insert a new row
			ArrayList<Object> objectList = new ArrayList<Object>();
			// The values are id 1, the timestamp, then lon and lat as strings.
			objectList.add(1);
			objectList.add(date);
			objectList.add(String.valueOf(lon));
			objectList.add(String.valueOf(lat));
			databaseHandler.insert(databaseSpecification.getTableUserLocation(), 
					databaseSpecification.getColumnUserLocation(), objectList);
		}
	}
}
