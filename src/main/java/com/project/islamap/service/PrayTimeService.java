/*
 * Runs a background loop that alerts the user when a prayer time matches the current clock minute.
 * The loop runs only while the prayer-time service flag in the database is on and a user location
 * is stored. On each pass the thread reads the flag and coordinates through DatabaseHandler, fills
 * lat and lon, then calls setPrayTime. setPrayTime broadcasts to MapSearchResultActivity when
 * isAppRunningForeground is set, and shows a push notification otherwise. onStartCommand starts
 * the thread only once; onDestroy interrupts it, which ends the loop through either sleep's catch
 * block.
 */
package com.project.islamap.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.project.islamap.common.CommonFunction;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.notifications.PushNotificationPrayTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * pray time service for push notification
 *
 */
public class PrayTimeService extends Service {

	/**
	 * One minute in milliseconds, used both as the period and as the boundary the wake-up is
	 * aligned to.
	 */
	private static final int SLEEP = 60000;

	private double lon;
	private double lat;

	/**
	 * Volatile so that this loop thread sees changes made on other threads.
	 */
	public static volatile boolean isAppRunningForeground = false; // determine if the app is running on foreground or background
	private Thread prayTimeThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prayTimeThread.interrupt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// started again while running: the running thread keeps checking
		if (prayTimeThread != null && prayTimeThread.isAlive()) {
			return Service.START_STICKY;
		}
		prayTimeThread = new Thread() {
			public void run() {
				while (true) {

					// A new handler is created on each pass, so the flag and the location are
					// re-read every time.
					DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
					CommonFunction commonFunction = new CommonFunction();
					String filename = "praytimelog.txt";

					boolean isPrayTimeServiceRunning = databaseHandler.isNotificationServiceRunning(DatabaseSpecification.ID_PRAYER_TIME_SERVICE); 
					if (isPrayTimeServiceRunning){
						// Example: at 12:00:15.000 the remainder is 15000, so the thread sleeps
						// 45000 ms and wakes at 12:01:00.
						try {
							// to the start of the next minute, so that each minute is checked once
							Thread.sleep(SLEEP - System.currentTimeMillis() % SLEEP);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						Log.i("PRAY TIME SERVICE", "running");

						boolean isUserLocationExist = databaseHandler.isUserLocationAvailable();
						if(isUserLocationExist == true){
							lon = databaseHandler.getUserLocationLongitude();
							lat = databaseHandler.getUserLocationLatitude();
							Log.i("PRAY TIME SERVICE", lon + "," + lat);
							setPrayTime();
							commonFunction.writeLog(filename, "PRAYTIME IS RUNNING");
						}
					}
					else{
						Log.i("PRAY TIME SERVICE", "stop");
						commonFunction.writeLog(filename, "PRAYTIME IS STOP");
					}

					// Runs on every pass, so while the service is off the flag is polled about
					// once a second.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		prayTimeThread.start();

		return Service.START_STICKY;
	}

	//get pray time
	//show message when pray time is on
	@SuppressLint("SimpleDateFormat")
	private void setPrayTime() {

		// Offset in hours at this instant, daylight saving included. For example, 25200000 ms
		// gives 7.0, and a +5:30 zone gives 5.5.
		double timeZone = Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000.0;

		PrayTimeModule prayers = new PrayTimeModule();

		// Set calc method parameters
		prayers.setTimeFormat(prayers.Time12);
		prayers.setCalcMethod(prayers.Makkah);
		prayers.setAsrJuristic(prayers.Shafii);
		prayers.setAdjustHighLats(prayers.AngleBased);
		// Seven zero offsets leave every computed time untuned.
		int[] offsets = {0, 0, 0, 0, 0, 0, 0}; 
		prayers.tune(offsets);

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, lat, lon, timeZone);
		ArrayList<String> prayerNames = prayers.getTimeNames();

		// prayerTimes and prayerNames are read at the same index, so the two lists must line up.
		for (int i = 0; i < prayerTimes.size(); i++) {
			String newPray = prayerTimes.get(i).toString();
			String prayName = prayerNames.get(i).toString();
			// Both sides are compared as 24-hour "HHmm" strings; for example, "05:30 pm" becomes
			// "1730".
			String currentDate = new SimpleDateFormat("HHmm").format(new Date());

			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);

			Date date = null;
			try {
				date = formatter.parse(newPray);
			} catch (ParseException e) {
				e.printStackTrace();
				// An entry that fails to parse is skipped, and the remaining times are still
				// checked.
				continue;
			}
			String prayTimeConverted = new SimpleDateFormat("HHmm").format(date);
			Log.i("Prayer time format", currentDate + " " + prayTimeConverted);

			// Matching on the minute alone fires one alert per prayer, because the aligned sleep
			// checks each minute once.
			if(prayTimeConverted.equals(currentDate) ) {

				//check if the app is running, if yes, then show toast inside the app
				if (isAppRunningForeground){
					//App is running, send broadcast data and then show in activity
					Log.i("PRAY TIME", "foreground notification");
					// The text is the prayer name followed by its 12-hour time.
					sendBroadcast(prayName + " " + newPray);
				}
				else{
					//App is not running, send push notification
					Log.i("PRAY TIME", "show push notification");
					PushNotificationPrayTime pushPrayTime = new PushNotificationPrayTime(getApplicationContext());
					pushPrayTime.show(prayName + " " + newPray);
				}
			}
		}
	}

	//send broadcast to show the pray time 
	private void sendBroadcast(String prayTime){
		Intent intent = new Intent();
		intent.setAction(MapSearchResultActivity.PrayTimeReceiver.RESPONSE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("push_notification_prayertime", "prayer");
		intent.putExtra("push_notification_prayertime_message", prayTime);

		sendBroadcast(intent);  
	}
}
