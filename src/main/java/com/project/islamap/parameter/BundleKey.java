/*
 * Defines the string keys under which screens store and read values in Intent extras, fragment
 * arguments and Bundles. Sender and reader must use the same field, as DialogPushNotificationPlace
 * and the push notification classes do with the place-list JSON key.
 */
package com.project.islamap.parameter;

/**
 * Every key except USER_INFO is an instance field, so callers create a BundleKey to read them, as
 * in new BundleKey().PUSH_NOTIFICATION_EVENT.
 */
public class BundleKey {
	public static final String USER_INFO = "userinfo";
	public final String SEARCH_BUNDLE_KEY_JSON_DATA = "json_data_search";
	public final String SEARCH_RESULT_BUNDLE_KEY_JSON_DATA = "json_data_search_result";
	public final String REGISTRATION_BUNDLE_KEY_JSON_DATA = "json_data_registration";
	public final String PROFILE_BUNDLE_KEY_UPDATE = "profile_update";
	public final String FACEBOOK_PARAM = "facebook_param";
	public final String FACEBOOK_PARAM_VALUE = "facebook_param_value";
	public final String PLACE_LIST_MAP = "place_list_map";
	public final String PLACE_LIST_MAP_TOTAL = "place_list_map_total";
	public final String NOTIF_IMG = "notif_img";
	public final String NOTIF_DATE_TIME = "notif_date_time";
	public final String NOTIF_EVENT = "notif_event";
	public final String NOTIF_MESSAGE = "notif_message";
	public final String NOTIF_ID = "notif_id";
	public final String NOTIF_ID_PLACE = "notif_id_place";
	public final String DIALOG_PUSH_NOTIF_TITLE = "dialog_push_notif_title";
	public final String DIALOG_PUSH_NOTIF_CONTENT = "dialog_push_notif_content";
	public final String PUSH_NOTIFICATION_LENGTH = "push_notification_length";
	/**
	 * Notifications already posted carry extras under these string values, so changing a value
	 * stops their taps from finding the data.
	 */
	public final String PUSH_NOTIFICATION_PLACELIST_JSON = "push_notification_placelist_json";
	public final String PUSH_NOTIFICATION_PLACELIST_MESSAGE = "push_notification_placelist_message";
	public final String PUSH_NOTIFICATION_PRAYER_TIME = "push_notification_prayertime";
	public final String PUSH_NOTIFICATION_PRAYER_TIME_MESSAGE = "push_notification_prayertime_message";
	public final String PUSH_NOTIFICATION_FROM_HOME_PAGE = "push_notification_from_home_page";
	public final String PUSH_NOTIFICATION_EVENT = "push_notification_event";
	public final String PUSH_NOTIFICATION_EVENT_MESSAGE = "push_notification_event_message";
	public final String PUSH_NOTIFICATION_EVENT_ID = "push_notification_event_id";
	/**
	 * The field names say place while the stored values say user location; lookups match on the
	 * value only.
	 */
	public final String PLACE_LOCATION_LON = "user_location_lon";
	public final String PLACE_LOCATION_LAT = "user_location_lat";
	public final String PLACE_DETAILS_JSON = "place_details_json";
	public final String PLACE_DETAILS_ALL_PHOTO = "place_detail_all_photos";
	public final String PLACE_ID = "place_id";
	public final String PLACE_NAME = "place_name";
	
	public final String PLACE_DETAIL_ALL_PHOTO_SELECTED_POSITION = "place_detail_all_photo_selected_position";
}
