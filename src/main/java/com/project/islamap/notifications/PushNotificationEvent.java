/*
 * Posts a system notification for a server event; tapping it opens NotificationActivity with the
 * event type, message and detail id as extras. The constructor fixes the notification id from the
 * time of day. show builds the tap intent, picks a title from the event type and posts under that
 * id.
 */
package com.project.islamap.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.project.islamap.menu.NotificationActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.BundleKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotificationEvent {
	private Context context;
	private int NOTIFICATION_ID;
	private String idDetailNotif, eventType;

	@SuppressLint("SimpleDateFormat")
	public PushNotificationEvent(Context context, String eventType, String idDetailNotif) {
		this.context = context;
		this.eventType = eventType;
		this.idDetailNotif = idDetailNotif;
		
		// Time of day as hours, minutes, seconds and milliseconds, e.g. 14:30:05.123 gives
		// "143005123"; the largest possible value, 235959999, still fits in an int.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssS");
	    String notifyID = sdf.format(new Date());
	    
	    if (notifyID.startsWith("0")) {
	    	notifyID = notifyID.substring(1);
	    }
		
		NOTIFICATION_ID = Integer.parseInt(notifyID);
	}
	
	public void show(String eventMessage) {
		// The request code differs per call, so each notification keeps its own PendingIntent and
		// extras instead of updating an earlier one.
		int requestID = (int) System.currentTimeMillis();
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra(new BundleKey().PUSH_NOTIFICATION_EVENT, eventType);
        notificationIntent.putExtra(new BundleKey().PUSH_NOTIFICATION_EVENT_MESSAGE, eventMessage);
        notificationIntent.putExtra(new BundleKey().PUSH_NOTIFICATION_EVENT_ID, idDetailNotif);
        
        // If NotificationActivity is already in the task, activities above it are cleared and that
        // instance receives the intent instead of a new one being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Any other event type, including the prayer-time code, leaves the title null; a null
        // eventType throws here.
        String titleNotif = null;
        if(eventType.equalsIgnoreCase(TypeNotificationEvent.NOTIF_EVENT_DEVICE_CONFIRMATION)) {
        	titleNotif = "Confirmation";
        } else if(eventType.equalsIgnoreCase(TypeNotificationEvent.NOTIF_EVENT_EVENT)) {
        	titleNotif = "Event";
        } else if(eventType.equalsIgnoreCase(TypeNotificationEvent.NOTIF_EVENT_NEWS)) {
        	titleNotif = "News";
        } else if(eventType.equalsIgnoreCase(TypeNotificationEvent.NOTIF_EVENT_COUPON)) {
        	titleNotif = "Coupon";
        }
        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.icon_notif_os)
			.setContentTitle(titleNotif)
			.setContentText(eventMessage)
			.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
