/*
 * Posts a notification naming a location; tapping it opens MapSearchResultActivity with the
 * place-list JSON given to the constructor. Its notification id comes from the time of day, as in
 * the other push notification classes.
 */
package com.project.islamap.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.BundleKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotificationLocation {
	private Context context;
	private int NOTIFICATION_ID;
	private String data;

	@SuppressLint("SimpleDateFormat")
	public PushNotificationLocation(Context context, String data) {
		this.context = context;
		this.data = data;
		
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssS");
	    String notifyID = sdf.format(new Date());
	    
	    if (notifyID.startsWith("0")) {
	    	notifyID = notifyID.substring(1);
	    }
		
		// Calling notify again with this same id replaces the notification rather than adding one,
		// so repeated show calls on one instance keep a single entry.
		NOTIFICATION_ID = Integer.parseInt(notifyID);
	}
	
	public void show(String locationName) {
		int requestID = (int) System.currentTimeMillis();
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, MapSearchResultActivity.class);
        notificationIntent.putExtra(new BundleKey().PUSH_NOTIFICATION_PLACELIST_JSON, data);
        // An existing MapSearchResultActivity in the task has the activities above it cleared and
        // receives the new JSON instead of a second copy starting.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.icon_notif_os)
			.setContentTitle("Islammap Location")
			.setContentText(locationName)
			.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
