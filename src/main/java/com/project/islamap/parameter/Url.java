/*
 * Collects the server endpoints the app calls, all on one host with paths ending in json, plus
 * base folders for place, organization and user images. The first group are instance fields
 * reached through a new Url, while the place-detail, friend, password and place-list endpoints are
 * static.
 */
package com.project.islamap.parameter;

public class Url {
    /**
     * Login, search, detail, registration and profile endpoints follow the same pattern of api,
     * then user or place, then an action, then json.
     */
    public final String USER_LOGIN 			= "https://api.placeguide.example/api/user/login/json";
    public final String PLACE_SEARCH 		= "https://api.placeguide.example/api/place/search/json";
    public final String PLACE_DETAIL 		= "https://api.placeguide.example/api/place/detail/json";
    public final String USER_REGISTRATION	= "https://api.placeguide.example/api/user/register/json";
    /**
     * Image bases end with a slash so a file name can be appended directly.
     */
    public final String PICTURE_URL 		= "https://api.placeguide.example/images/places/";
    public final String PICTURE_CERTIFICATOR	= "https://api.placeguide.example/images/organization/";
    public final String USER_PROFILE 			= "https://api.placeguide.example/api/user/json";
    public final String PICTURE_PUBLISHER	= "https://api.placeguide.example/images/users/";
    public final String NOTIFICATION 		= "https://api.placeguide.example/api/notification/json";
    public final String PLACE_SECTION 		= "https://api.placeguide.example/api/place/section/json";
    public final String PLACE_PUBLISH		= "https://api.placeguide.example/api/place/create/json";
    public final String PLACE_UPLOAD 		= "https://api.placeguide.example/api/place/upload/json";
    public final String PLACE_NEAR_NOTIF    = "https://api.placeguide.example/api/place/notify/json";
    
    // PLACE DETAILS
    public static final String PLACE_LIKE 	= "https://api.placeguide.example/api/place/like/json";
    /**
     * Static, unlike the group above, so these are read as Url.PLACE_FAV without creating an
     * instance.
     */
    public static final String PLACE_FAV 	= "https://api.placeguide.example/api/place/favourite/json";
    public static final String PLACE_DISLIKE = "https://api.placeguide.example/api/place/dislike/json";
    public static final String PLACE_REPORT = "https://api.placeguide.example/api/place/report/json";
    public static final String PLACE_REVIEW	= "https://api.placeguide.example/api/place/review/json";
    public static final String PLACE_LIST_REVIEW = "https://api.placeguide.example/api/place/list_review/json";

    // FRIENDS
    public static final String LIST_FRIENDS = "https://api.placeguide.example/api/user/listfriend/json";
    public static final String IS_FOLLOWING = "https://api.placeguide.example/api/user/isfollowing/json";
    public static final String FOLLOW		= "https://api.placeguide.example/api/user/follow/json";
    public static final String UNFOLLOW		= "https://api.placeguide.example/api/user/unfollow/json";
    
    public static final String FORGOT_PASSWORD = "https://api.placeguide.example/api/user/forgotpassword/json";

    // PLACE LIST
    public static final String LIST_PLACE = "https://api.placeguide.example/api/place/list/json";
}
