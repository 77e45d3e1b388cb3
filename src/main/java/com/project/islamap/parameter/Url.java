package com.project.islamap.parameter;

public class Url {
    public final String USER_LOGIN 			= "http://api.placeguide.example/api/user/login/json";
    public final String PLACE_SEARCH 		= "http://api.placeguide.example/api/place/search/json";
    public final String PLACE_DETAIL 		= "http://api.placeguide.example/api/place/detail/json";
    public final String USER_REGISTRATION	= "http://api.placeguide.example/api/user/register/json";
    public final String PICTURE_URL 		= "http://api.placeguide.example/images/places/";
    public final String PICTURE_CERTIFICATOR	= "http://api.placeguide.example/images/organization/";
    public final String USER_PROFILE 			= "http://api.placeguide.example/api/user/json";
    public final String PICTURE_PUBLISHER	= "http://api.placeguide.example/images/users/";
    public final String NOTIFICATION 		= "http://api.placeguide.example/api/notification/json";
    public final String PLACE_SECTION 		= "http://api.placeguide.example/api/place/section/json";
    public final String PLACE_PUBLISH		= "http://api.placeguide.example/api/place/create/json";
    public final String PLACE_UPLOAD 		= "http://api.placeguide.example/api/place/upload/json";
    public final String PLACE_NEAR_NOTIF    = "http://api.placeguide.example/api/place/notify/json";
    
    // PLACE DETAILS
    public static final String PLACE_LIKE 	= "http://api.placeguide.example/api/place/like/json";
    public static final String PLACE_FAV 	= "http://api.placeguide.example/api/place/favourite/json";
    public static final String PLACE_DISLIKE = "http://api.placeguide.example/api/place/dislike/json";
    public static final String PLACE_REPORT = "http://api.placeguide.example/api/place/report/json";
    public static final String PLACE_REVIEW	= "http://api.placeguide.example/api/place/review/json";
    public static final String PLACE_LIST_REVIEW = "http://api.placeguide.example/api/place/list_review/json";

    // FRIENDS
    public static final String LIST_FRIENDS = "http://api.placeguide.example/api/user/listfriend/json";
    public static final String IS_FOLLOWING = "http://api.placeguide.example/api/user/isfollowing/json";
    public static final String FOLLOW		= "http://api.placeguide.example/api/user/follow/json";
    public static final String UNFOLLOW		= "http://api.placeguide.example/api/user/unfollow/json";
    
    public static final String FORGOT_PASSWORD = "http://api.placeguide.example/api/user/forgotpassword/json";

    // PLACE LIST
    public static final String LIST_PLACE = "http://api.placeguide.example/api/place/list/json";
}
