/*
 * Shows a splash layout, waits about two seconds on a background thread, then checks on the main
 * thread for an internet connection and an enabled network location provider, showing an alert
 * that closes the screen if either is missing. When both are available, a missing database file is
 * taken as a first run: the tables are created, the radius options and service switches are
 * seeded, and the tutorial opens. Otherwise the stored login state decides between the map screen
 * and the login screen. The splash finishes itself after starting the next screen.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.service.Helper;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends Activity {
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and posts from the loading
	 * thread run there.
	 */
	private Handler handler;
    /**
     * The loop in Loading runs from 0 to SECONDS inclusive, so the value 1 gives two one-second
     * sleeps, about two seconds in all.
     */
    private static int SECONDS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_splash);
		
		handler = new Handler();
	    // The wait runs off the main thread so the splash layout stays responsive while sleeping.
	    Thread thread =new Thread(new Loading());
	    thread.start();
	}

	class Loading implements Runnable {
		
		public void run() {
			// Inclusive bound: with SECONDS = 1, i takes 0 and 1, giving 2 × 1000 ms.
			for(int i=0;i<=SECONDS;i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop goes on and the remaining sleeps
					// still happen.
					e.printStackTrace();
				} 
			}
			// The handler was created on the main thread in onCreate, so locationOk runs there,
			// where dialogs and startActivity must be called. A splash left with back goes no further.
			handler.post(new Runnable() {
				public void run() {
					if (!isFinishing())
						locationOk();
				}
			});
		}
	}
	
	/**
	 * Checks run in a fixed order, internet first and then location, and the database work and
	 * navigation happen only when both pass.
	 */
	private void locationOk(){
		Helper serviceHelper = new Helper(getApplicationContext());
		if(!serviceHelper.isConnectingToInternet()){
			new AlertDialog.Builder(this)
			.setTitle("Internet Provider")
			.setMessage("Cannot connect to Internet, Please turn on your Internet Provider or try again later")
			.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog ends the splash with no retry, so the user must relaunch
					// after enabling the connection.
					finish();
				}})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
		else if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Only the network provider is checked, so GPS being on alone does not pass this step.
			new AlertDialog.Builder(this)
			.setTitle("Location Provider")
			.setMessage("Please turn on your Location Network Provider")
			.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		} else {
			// Check login (User is login or not?)
			File fileDb = getApplicationContext().getDatabasePath(new DatabaseSpecification().getDatabaseName());
			// Stays false on the first-run path, where the tutorial opens without reading login
			// state.
			boolean isUserLogIn = false;
			
			DatabaseHandler databaseH = new DatabaseHandler(getApplicationContext());
			DatabaseSpecification databaseS = new DatabaseSpecification();
		
			// Check DB dlu, klo blom mulai DB nya, berarti kan blom pernah install, mulai create DB nya
			// check DB
			if(!fileDb.exists()){
				databaseH.createTable(databaseS.getCreateTableLoginCommand());
				databaseH.createTable(databaseS.getCreateTableUserLocation());
				databaseH.createTable(databaseS.getCreateTableDiffNotifLocation());
				databaseH.createTable(databaseS.getCreateTableNotificationServiceCommand());
				databaseH.createTable(databaseS.getCreateTableGcm());
				databaseH.createTable(databaseS.getCreateTableRadius());
				
				//create the radius tables
				ArrayList<Object> paramValueR01 = new ArrayList<Object>();
				// Each radius row is id, distance text and status; the six rows hold 0.1, 0.2,
				// 0.5, 1, 2 and 5.
				paramValueR01.add(1);paramValueR01.add("0.1");paramValueR01.add(DatabaseSpecification.STATUS_DEACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR01);

				ArrayList<Object> paramValueR02 = new ArrayList<Object>();
				paramValueR02.add(2);paramValueR02.add("0.2");paramValueR02.add(DatabaseSpecification.STATUS_DEACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR02);
				
				ArrayList<Object> paramValueR03 = new ArrayList<Object>();
				paramValueR03.add(3);paramValueR03.add("0.5");paramValueR03.add(DatabaseSpecification.STATUS_DEACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR03);
				
				//1km is the default value
				ArrayList<Object> paramValueR04 = new ArrayList<Object>();
				// Row 4 ("1") is the only one seeded active, making it the single default radius.
				paramValueR04.add(4);paramValueR04.add("1");paramValueR04.add(DatabaseSpecification.STATUS_ACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR04);
				
				ArrayList<Object> paramValueR05 = new ArrayList<Object>();
				paramValueR05.add(5);paramValueR05.add("2");paramValueR05.add(DatabaseSpecification.STATUS_DEACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR05);
				
				ArrayList<Object> paramValueR06 = new ArrayList<Object>();
				paramValueR06.add(6);paramValueR06.add("5");paramValueR06.add(DatabaseSpecification.STATUS_DEACTIVE);
				databaseH.insert(databaseS.getTableRadius(), databaseS.getColumnRadius(), paramValueR06);
				// initialize service command values
				// inserting notification service command ====================== for default value
				ArrayList<Object> paramValueUSERLOC = new ArrayList<Object>();
				// Each of the three service rows is seeded active, so these services start enabled
				// on a fresh install.
				paramValueUSERLOC.add(DatabaseSpecification.ID_USER_LOCATION_SERVICE); paramValueUSERLOC.add("USER_LOCATION"); paramValueUSERLOC.add(DatabaseSpecification.STATUS_ACTIVE);
				databaseH.insert(databaseS.getTableNotificationService(), databaseS.getColumnNotificationService(), paramValueUSERLOC);
				ArrayList<Object> paramValueLOCSERV = new ArrayList<Object>();
				paramValueLOCSERV.add(DatabaseSpecification.ID_LOCATION_SERVICE); paramValueLOCSERV.add("LOCATION_SERVICE"); paramValueLOCSERV.add(DatabaseSpecification.STATUS_ACTIVE);
				databaseH.insert(databaseS.getTableNotificationService(), databaseS.getColumnNotificationService(), paramValueLOCSERV);
				ArrayList<Object> paramValuePRAYSERV = new ArrayList<Object>();
				paramValuePRAYSERV.add(DatabaseSpecification.ID_PRAYER_TIME_SERVICE); paramValuePRAYSERV.add("PRAYER_TIME_SERVICE"); paramValuePRAYSERV.add(DatabaseSpecification.STATUS_ACTIVE);
				databaseH.insert(databaseS.getTableNotificationService(), databaseS.getColumnNotificationService(), paramValuePRAYSERV);
				
				// after db created, ini baru masuk tutorial
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TutorialActivity.class);
				startActivity(intent);
				// Finishing after startActivity removes the splash from the back stack, so back
				// does not return to it.
				finish();
			}
			else{
				// Login state is read from the database only when the file already existed.
				isUserLogIn = databaseH.isUserLoggedIn();
				// after db already exist
				Intent intent = new Intent();
				// A logged-in user goes straight to the map search screen; anyone else is sent to
				// login.
				if(isUserLogIn){
					// after user already login
					intent.setClass(getApplicationContext(), MapSearchResultActivity.class);
				}
				else{
					// after user haven't login
					intent.setClass(getApplicationContext(), MainLoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}
	}
}
