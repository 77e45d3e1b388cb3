/*
 * Shows another user's profile, passed in as a serialized UserInfo extra, with a list of places
 * that switches between the favorites, following and follower categories. onCreate fills the
 * header and initializes the shared ImageLoader singleton. It then sends an is-following request
 * and a favorites list request through AsyncTaskHelper. Every response comes back to the single
 * listener, which tells them apart by request id string. A place-list response replaces the data
 * field, and setData rebuilds the rows by hand. Tapping a row requests that place's details, and
 * the details response opens HomeBaseDetailsActivity.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.islamap.R;
import com.project.islamap.adapter.PlaceAdapter;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.fragment.map.FragmentPlaceDetails;
import com.project.islamap.models.Place;
import com.project.islamap.models.UserInfo;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.widget.RoundedCornerImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileActivity extends  FragmentActivity implements View.OnClickListener{
	/**
	 * Category numbers are sent as the list request's category parameter through String.valueOf,
	 * so Following sends "1".
	 */
	private static final int FAVORITES_PLACE_REQUEST_ID = 0;
	private static final int FOLLOWING_PLACE_REQUEST_ID = 1;
	private static final int FOLLOWER_PLACE_REQUEST_ID = 2;
	/**
	 * Request id strings tag each AsyncTaskHelper call and come back as the first element of the
	 * result list, where onResult compares them with equals; only LIST_PLACE_REQUEST_ID and
	 * REQUEST_ID_REST_PLACE_DETAILS have branches there.
	 */
	private static final String FOLLOW_REQUEST_ID = "follow_request";
	private static final String IS_FOLLOWING_REQUEST_ID = "is_following_request";
	private static final String FAVORITES_LIST_REQUEST_ID = "favorites_request";
	private static final String FOLLOWING_LIST_REQUEST_ID = "following_request";
	private static final String FOLLOWER_LIST_REQUEST_ID = "follower_request";
	private static final String LIST_PLACE_REQUEST_ID = "list_place_request";
	private static final String REQUEST_ID_REST_PLACE_DETAILS = "place_detail_request";
	
	private ListView listview;
    private PlaceAdapter placeAdapter;
    /**
     * Filled in onCreate before any request is sent; setData derives each picture frame's height
     * from its widthPixels.
     */
    private DisplayMetrics screenSize;
    private Button btnFavorites;
    private Button btnFollowing;
    private Button btnFollower;
    public Resources res;
    Activity activity;
    private LinearLayout btnBack;
	private ImageView btnPrayer;
	private UserInfo userinfo;
	/**
	 * Layout weights of the picture and detail columns in each row; both columns have zero width,
	 * so the row is split 1:3 between them.
	 */
	private final float weightPic = 1.0f;
	private final float weightDetail = 3.0f;
    LinearLayout listPlace;
    /**
     * Places from the last successful list response; a new list is assigned on each response, and
     * setData is the only reader.
     */
    ArrayList<Place> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_activity_userprofile);
		
		// The starting Intent must carry a "userinfo" extra; with no extras at all, getExtras()
		// returns null and this line throws.
		userinfo = (UserInfo) getIntent().getExtras().getSerializable("userinfo");
		
		RoundedCornerImageView imgHead = (RoundedCornerImageView) findViewById(R.id.usr_profile_other_img_pict);
		TextView namaUsr = (TextView) findViewById(R.id.usr_profile_other_txt_name);
		TextView userrel = (TextView) findViewById(R.id.usr_profile_other_txt_religion);
		TextView userhomecountry = (TextView) findViewById(R.id.usr_profile_home_country);
		TextView usrstaycountry = (TextView) findViewById(R.id.usr_profile_stay_country);
		btnPrayer  = (ImageView) findViewById(R.id.usr_profile_btn_prayer);
		
		// Header text is joined from the user's fields, e.g. region "Selangor" and country
		// "Malaysia" show as "Selangor,Malaysia", with no space after the comma.
		namaUsr.setText(userinfo.get_uacc_first_name()+" "+userinfo.get_uacc_last_name());
		userrel.setText(userinfo.get_uacc_religion());
		userhomecountry.setText(userinfo.getUacc_region()+","+userinfo.get_uacc_country());
		usrstaycountry.setText(userinfo.getUacc_stay_region()+","+userinfo.getUacc_stay_country());


		btnBack = (LinearLayout) findViewById(R.id.islammap_template_setting_id_back_btn);
		btnBack.setOnClickListener(this);
		
		btnFavorites = (Button) findViewById(R.id.usr_profile_other_btn_favorites);
		btnFavorites.setOnClickListener(this);
        btnFavorites.setText("Favorites");
		// Favorites starts highlighted to match the favorites list requested at the end of
		// onCreate.
		btnFavorites.setBackgroundResource(R.drawable.img_btn_home_clicked);
		
		btnFollowing = (Button) findViewById(R.id.usr_profile_other_btn_following);
		btnFollowing.setOnClickListener(this);
		btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
        btnFollowing.setText("Following");
		
		btnFollower = (Button) findViewById(R.id.usr_profile_other_btn_follower);
		btnFollower.setOnClickListener(this);
		btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
        btnFollower.setText("Follower");

		btnPrayer.setOnClickListener(this);
		
		// The ImageLoader singleton must be initialized before fetchImg and setData call
		// displayImage on it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
		fetchImg("https://test.api.example/images/users/" + userinfo.get_uacc_photo_160(), imgHead);
        res = getResources();
        activity = this;
        listPlace = (LinearLayout) findViewById(R.id.islammap_usr_profile_other_listplace);
        screenSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenSize);
	

        // Requests go out last, after res, activity, listPlace and screenSize are set, because the
        // listener and setData use those fields when responses arrive.
        getIsFollowing(userinfo.get_uacc_id());
		getListOfPlace(userinfo.get_uacc_id(), FAVORITES_PLACE_REQUEST_ID);

    }

    /**
     * Gives the tapped button the clicked background and the other two the active one, matching by
     * view id; a button that is none of the three changes nothing.
     */
    private void toggleBtn(final Button btn){
        if(btn.getId()== btnFollower.getId()){
            btnFollower.setBackgroundResource(R.drawable.img_btn_home_clicked);
            btnFavorites.setBackgroundResource(R.drawable.img_btn_home_active);
            btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
        }
        else if(btn.getId()== btnFollowing.getId()){
            btnFollowing.setBackgroundResource(R.drawable.img_btn_home_clicked);
            btnFavorites.setBackgroundResource(R.drawable.img_btn_home_active);
            btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
        }
        else if(btn.getId()== btnFavorites.getId()){
            btnFavorites.setBackgroundResource(R.drawable.img_btn_home_clicked);
            btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
            btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
        }
    }


    /**
     * Builds one row per Place in data, with a picture column and a detail column holding the
     * name, the address and the like, review and dislike counts. Rows are plain views added to
     * listPlace, not an adapter-backed list.
     */
    private void setData(){
        // Replace rows of a previously shown list
        listPlace.removeAllViews();
        for(int position=0;position<data.size();position++){
            // Final so that each row's click listener captures its own place id.
            final String id = String.valueOf(data.get(position).getPlace_id());
            String name = data.get(position).getName();
            String picName = "https://test.api.example/images/places/"+data.get(position).getImageString();
            String address = data.get(position).getAddress();
            String like = String.valueOf(data.get(position).getLikecount());
            String unlike = String.valueOf(data.get(position).getDislikecount());
            String review = String.valueOf(data.get(position).getReview());


            //view
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            row.setBackground(res.getDrawable(R.drawable.view_list));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlaceDetails(id);
                }
            });

            LinearLayout columnPic = new LinearLayout(activity);
            columnPic.setOrientation(LinearLayout.VERTICAL);
            columnPic.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightPic));
            // With weightPic at 1.0 the width is the full screen width, and the frame height is a
            // quarter of it, e.g. 1080 px wide gives 270 px tall.
            int picWidth = (int)(weightPic * screenSize.widthPixels);
            int picPadding = 4;
            int picHeight = picWidth/picPadding;
            final RelativeLayout framePic = new RelativeLayout(activity);
            framePic.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, picHeight));
            framePic.setGravity(Gravity.CENTER);
            final RoundedCornerImageView iv = new RoundedCornerImageView(activity);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            final ProgressBar anim = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
            anim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            anim.setVisibility(View.GONE);
            // The callbacks switch between a placeholder background with a spinner and the loaded
            // image; on failure or cancel only the spinner is hidden, so the image view stays gone
            // and the placeholder remains.
            ImageLoader.getInstance().displayImage(picName, iv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    framePic.setBackground(res.getDrawable(R.drawable.places_icon));
                    iv.setVisibility(View.GONE);
                    anim.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    anim.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    framePic.setBackground(null);
                    anim.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    anim.setVisibility(View.GONE);
                }
            });

            LinearLayout columnDetail = new LinearLayout(activity);
            columnDetail.setOrientation(LinearLayout.VERTICAL);
            columnDetail.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightDetail));
            TextView namePlace = new TextView(activity);
            namePlace.setText(name);
            namePlace.setTextSize(18);
            namePlace.setTextColor(res.getColor(R.color.black));
            TextView addressPlace = new TextView(activity);
            addressPlace.setText(address);
            addressPlace.setTextSize(12);
            addressPlace.setTextColor(res.getColor(R.color.black));
            LinearLayout rowLikeDislike = new LinearLayout(activity);
            rowLikeDislike.setOrientation(LinearLayout.HORIZONTAL);
            TextView ivLike = new TextView(activity);
            ivLike.setBackgroundResource(R.drawable.icon_map_list_like);
            TextView tvLike = new TextView(activity);
            tvLike.setText(like);
            TextView ivReview = new TextView(activity);
            ivReview.setBackgroundResource(R.drawable.icon_map_list_fav);
            TextView tvReview = new TextView(activity);
            tvReview.setText(review);
            TextView ivDislike = new TextView(activity);
            ivDislike.setBackgroundResource(R.drawable.icon_map_list_unlike);
            TextView tvDislike = new TextView(activity);
            tvDislike.setText(unlike);


            // These padding values are raw pixels, not density-independent units.
            int leftPaddingDetail = 10;
            int rightPaddingDetail = 10;
            int upPaddingDetail = 0;
            int downPaddingDetail = 0;
            columnDetail.setPadding(leftPaddingDetail, upPaddingDetail, rightPaddingDetail, downPaddingDetail);

            row.setPadding(10,10,10,10);

            // The spinner is added after the image, so it draws on top of it inside the frame.
            framePic.addView(iv);
            framePic.addView(anim);

            columnPic.addView(framePic);
            rowLikeDislike.addView(ivLike);
            rowLikeDislike.addView(tvLike);
            rowLikeDislike.addView(ivReview);
            rowLikeDislike.addView(tvReview);
            rowLikeDislike.addView(ivDislike);
            rowLikeDislike.addView(tvDislike);

            columnDetail.addView(namePlace);
            columnDetail.addView(addressPlace);
            columnDetail.addView(rowLikeDislike);
            row.addView(columnPic);
            row.addView(columnDetail);

            listPlace.addView(row);
        }

    }

    /**
     * Sends the place-details request for one tapped row. The params and value arrays are
     * parallel, pairing each parameter name with the value at the same index. The token is read
     * from the local database, which is closed before the request starts.
     */
    private void getPlaceDetails(String id) {
        DatabaseHandler db = new DatabaseHandler(activity);
        String auth = db.getAuthActiveUser();
        db.close();
        String [] reqId = {REQUEST_ID_REST_PLACE_DETAILS};
        String [] url = {"https://test.api.example/api/place/detail/json"};
        String [] method = {"GET"};
        String [] params = {"oauth_key" , "id"};
        String [] value = {auth, id};
        new AsyncTaskHelper(activity, listener, true).execute(reqId, url, method, params, value);

    }
    /**
     * Asks whether the current user follows the profile's user, using the same parallel-array
     * request format.
     */
    private void getIsFollowing(String userid){
        DatabaseHandler db = new DatabaseHandler(this);
        String auth = db.getAuthActiveUser();
        db.close();
        String [] reqId = {IS_FOLLOWING_REQUEST_ID};
        String [] url = {"https://test.api.example/api/user/isfollowing/json"};
        String [] method = {"GET"};
        String [] params = {"oauth_key", "userid" };
        String [] value = {auth, userid};
        new AsyncTaskHelper(this, listener, true).execute(reqId, url, method, params, value);

    }
    /**
     * Requests the profile user's places for one category number; the LIST_PLACE branch of the
     * listener handles the response whatever the category.
     */
    private void getListOfPlace(String userid, int category){
        DatabaseHandler db = new DatabaseHandler(this);
        String auth = db.getAuthActiveUser();
        db.close();
        String [] reqId = {LIST_PLACE_REQUEST_ID};
        String [] url = {"https://test.api.example/api/place/list/json"};
        String [] method = {"GET"};
        String [] params = {"oauth_key" , "userid", "category"};
        String [] value = {auth, userid, String.valueOf(category)};
        new AsyncTaskHelper(this, listener, true).execute(reqId, url, method, params, value);

    }

	@Override
	public void onClick(View v) {
		// Each tab moves the highlight and requests the list again; the old rows stay until the
		// new response arrives and setData clears them.
		if(v.getId() ==  R.id.usr_profile_other_btn_favorites) {
            Button btn = (Button) v;
            toggleBtn(btn);
            getListOfPlace(userinfo.get_uacc_id(), FAVORITES_PLACE_REQUEST_ID);
        } else if(v.getId() ==  R.id.usr_profile_other_btn_follower) {
            Button btn = (Button) v;
            toggleBtn(btn);
            getListOfPlace(userinfo.get_uacc_id(), FOLLOWER_PLACE_REQUEST_ID);
        } else if(v.getId() ==  R.id.usr_profile_other_btn_following) {
            Button btn = (Button) v;
            toggleBtn(btn);
            getListOfPlace(userinfo.get_uacc_id(), FOLLOWING_PLACE_REQUEST_ID);
        } else if(v.getId() ==  R.id.islammap_template_setting_id_back_btn) {
		finish();
		} else if(v.getId() ==  R.id.usr_profile_btn_prayer) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PrayerTimeActivity.class);
			startActivity(intent);
		}
	}

    /**
     * Receives every AsyncTaskHelper result as a list of request id, HTTP status code and parsed
     * JSON object, in that order. Any status other than 200 ends without effect, as does a request
     * id without a branch.
     */
    private AsyncTaskInterface listener = new AsyncTaskInterface() {

        @Override
        public void onResult(ArrayList<Object> result) {
            String reqId = (String) result.get(0);
            int responseCode = (Integer)result.get(1);
            JSONObject from_json = (JSONObject) result.get(2);
            JSONArray from_json_list;
            if(responseCode == HttpURLConnection.HTTP_OK){
                if(reqId.equals(LIST_PLACE_REQUEST_ID)){
                    try {
                        // A new list is made for each response; if parsing throws partway, data
                        // keeps the partial list but setData is skipped, so the earlier rows stay
                        // on screen.
                        data = new ArrayList<>();

                        from_json_list = from_json.getJSONArray("place_list");
                        for(int i=0; i<from_json_list.length(); i++){
                            JSONObject obj = from_json_list.getJSONObject(i);
                            data.add(Place.fromJSONStr(obj));
                        }
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(reqId.equals(REQUEST_ID_REST_PLACE_DETAILS)){
                    FragmentPlaceDetails placeDetailFrag = new FragmentPlaceDetails();
                    Bundle bundle = new Bundle();
                    // The details JSON is forwarded to HomeBaseDetailsActivity as a string extra
                    // named "place_details_json".
                    bundle.putString("place_details_json", from_json.toString());
                    placeDetailFrag.setArguments(bundle);
                    Intent intent = new Intent();
                    intent.setClass(activity, HomeBaseDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };

	/**
	 * Loads an image into the given view. On failure it prints the cause, or a generic message
	 * with the URI when there is no cause, and on cancel it prints the URI.
	 */
	private void fetchImg(String request, final RoundedCornerImageView img){
		ImageLoader.getInstance().displayImage(request, img, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (failReason.getCause() == null) {
					System.out.println("Failure while get picture of " + imageUri);
				} else {
					System.out.println(failReason.getCause().toString());
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}


			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				System.out.println(imageUri);
			}
		});
	}
}
