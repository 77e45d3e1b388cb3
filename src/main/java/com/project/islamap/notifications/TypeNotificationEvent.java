/*
 * Holds string codes for event types; PushNotificationEvent compares them case-insensitively
 * against its eventType to choose a title.
 */
package com.project.islamap.notifications;

public class TypeNotificationEvent {
	public static final String NOTIF_EVENT_PRAY_TIME = "0";
	public static final String NOTIF_EVENT_DEVICE_CONFIRMATION = "1";
	public static final String NOTIF_EVENT_EVENT = "2";
	public static final String NOTIF_EVENT_NEWS = "4";
	public static final String NOTIF_EVENT_COUPON = "3";
}
