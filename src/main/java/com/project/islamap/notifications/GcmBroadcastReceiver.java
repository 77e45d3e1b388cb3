package com.project.islamap.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.parameter.BundleKey;
import com.project.islamap.service.LocationService;

/**
 * Receives the event messages GCM pushes (their data carries push_notification_event,
 * push_notification_event_message and push_notification_event_id) and hands them to the home
 * screen while the app is in front, else shows them as a system notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocationService.isAppRunningForeground) {
			Intent event = new Intent(MapSearchResultActivity.EventReceiver.RESPONSE);
			event.addCategory(Intent.CATEGORY_DEFAULT);
			event.putExtras(intent);
			context.sendBroadcast(event);
		} else {
			BundleKey key = new BundleKey();
			new PushNotificationEvent(context, intent.getStringExtra(key.PUSH_NOTIFICATION_EVENT),
					intent.getStringExtra(key.PUSH_NOTIFICATION_EVENT_ID))
					.show(intent.getStringExtra(key.PUSH_NOTIFICATION_EVENT_MESSAGE));
		}
	}
}
