/*
 * Shows another user's profile: name, religion and follow counts come from the UserInfo passed in
 * the launching Intent, alongside a profile picture, a follow toggle button and a list of places
 * under three tabs. Every server call goes through AsyncTaskHelper with the same listener. Each
 * request carries a string request id, and the listener uses that id to decide how to handle the
 * JSON reply. onCreate starts the is-following check and the favorites list at once, so their
 * replies may arrive in either order. setData builds the place rows by hand, and tapping a row
 * fetches that place's details and opens HomeBaseDetailsActivity with them.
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

/**
 * Acts as its own click listener, and onClick tells the buttons apart by comparing view ids.
 */
public class UserProfileActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Profile being viewed; its get_uacc_id() is the userid sent with every follow, is-following
	 * and list request.
	 */
	private UserInfo userinfo;
	private TextView btnBack;
	private Button btnFavorites;
	private Button btnFollower;
	private Button btnFollowing;
	/**
	 * Its label doubles as the follow state: "Unfollow" means the current user follows this
	 * profile, and both onClick and the listener read that text to decide what to do next.
	 */
	Button btnFollow;
	/**
	 * Container that setData clears and refills with one hand-built row per place.
	 */
	LinearLayout listPlace;
	private PlaceAdapter placeAdapter;
    /**
     * Filled in onCreate and read by setData to size each place picture.
     */
    private DisplayMetrics screenSize;
	
	/**
	 * Category codes sent as the category parameter of the place list request; each tab click
	 * picks one of these three.
	 */
	private final static int FAVORITES_PLACE_REQUEST_ID = 0;
	private final static int FOLLOWING_PLACE_REQUEST_ID = 1;
	private final static int FOLLOWER_PLACE_REQUEST_ID = 2;
	/**
	 * Request ids are passed as the first array to AsyncTaskHelper and come back as
	 * results.get(0), letting the shared listener route each reply.
	 */
	private final static String LIST_PLACE_REQUEST_ID = "list_place_request";
	private final static String FOLLOW_REQUEST_ID = "follow_request";
	private final static String IS_FOLLOWING_REQUEST_ID = "is_following_request";
	private static final String REQUEST_ID_REST_PLACE_DETAILS = "place_detail_request";
	
	private static final String FAVORITES_LIST_REQUEST_ID = "favorites_request";
	private static final String FOLLOWING_LIST_REQUEST_ID = "following_request";
	private static final String FOLLOWER_LIST_REQUEST_ID = "follower_request";
	
	/**
	 * Layout weights of the picture and detail columns in each row: with 1 and 3 the picture takes
	 * a quarter of the row width and the details take three quarters.
	 */
	private final float weightPic = 1;
	private final float weightDetail = 3;
	public Resources res;
	Activity activity;
	ArrayList<Place> data;
	private ListView listview;
	
	/**
	 * Requires the launching Intent to carry extras holding a Serializable UserInfo under
	 * "userinfo"; without extras, getExtras() returns null and the cast line throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_activity_other_user);
		userinfo = (UserInfo) this.getIntent().getExtras().getSerializable("userinfo");
		RoundedCornerImageView img = (RoundedCornerImageView)findViewById(R.id.usr_profile_other_img_pict);
		TextView name = (TextView)findViewById(R.id.usr_profile_other_txt_name);
		TextView religion = (TextView)findViewById(R.id.usr_profile_other_txt_religion);
		TextView following = (TextView)findViewById(R.id.usr_profile_other_txt_following_val);
		TextView follower = (TextView)findViewById(R.id.usr_profile_other_txt_follower_val);
		
		//set val
		name.setText(userinfo.get_uacc_first_name()+" "+userinfo.get_uacc_last_name());
		religion.setText(userinfo.get_uacc_religion());
		following.setText(String.valueOf(userinfo.getFollowing()));
		follower.setText(String.valueOf(userinfo.getFollower()));
		
		btnBack = (TextView) findViewById(R.id.backbtn);
		btnBack.setOnClickListener(this);
		
		//Buttons
		btnFollow = (Button)findViewById(R.id.usr_profile_other_btn_follow);
		btnFollow.setOnClickListener(this);
    	btnFollow.setText("Follow");
    	
		btnFavorites = (Button)findViewById(R.id.usr_profile_other_btn_favorites);
		btnFavorites.setOnClickListener(this);
    	btnFavorites.setText("Favorites");
    	// Favorites is the tab loaded first, so it starts highlighted while the other two tabs
    	// start with the active drawable.
    	btnFavorites.setBackgroundResource(R.drawable.img_btn_home_clicked);
    	
    	btnFollowing = (Button)findViewById(R.id.usr_profile_other_btn_following);
		btnFollowing.setOnClickListener(this);
		btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
    	btnFollowing.setText("Following");
    	
    	btnFollower = (Button)findViewById(R.id.usr_profile_other_btn_follower);
		btnFollower.setOnClickListener(this);
		btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
    	btnFollower.setText("Follower");
    	
		// The global ImageLoader must be initialised before fetchImg or setData calls displayImage
		// on it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
		fetchImg("https://test.placesapp.example/images/users/" + userinfo.get_uacc_photo_160(), img);
		// res, activity, listPlace and screenSize are all read when replies arrive, so they are
		// assigned before the two requests below are started.
		res = getResources();
		activity=this;
		listPlace = (LinearLayout)findViewById(R.id.islammap_usr_profile_other_listplace);
		screenSize = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(screenSize);
		// Both requests run at once; the button label and the list are filled in whichever order
		// their replies come back.
		getIsFollowing(userinfo.get_uacc_id());
		getListOfPlace(userinfo.get_uacc_id(), FAVORITES_PLACE_REQUEST_ID);
		
	}
	
	/**
	 * Highlights the tab whose id matches btn with the clicked drawable and resets the other two
	 * to the active drawable; a button that is none of the three tabs changes nothing.
	 */
	private void toggleBtn (Button btn) {
		if (btn.getId() == btnFollower.getId())  {
			btnFollower.setBackgroundResource(R.drawable.img_btn_home_clicked);
			btnFavorites.setBackgroundResource(R.drawable.img_btn_home_active);
			btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
		} else if (btn.getId() == btnFollowing.getId()) {
			btnFollowing.setBackgroundResource(R.drawable.img_btn_home_clicked);
			btnFavorites.setBackgroundResource(R.drawable.img_btn_home_active);
			btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
		} else if (btn.getId() == btnFavorites.getId()) {
			btnFavorites.setBackgroundResource(R.drawable.img_btn_home_clicked);
			btnFollower.setBackgroundResource(R.drawable.img_btn_home_active);
			btnFollowing.setBackgroundResource(R.drawable.img_btn_home_active);
		}
		
	}
	
	/**
	 * Shared callback for every request on this screen. results holds the request id, the HTTP
	 * status code as an Integer and the parsed JSON reply, in that order; any status other than
	 * 200 is dropped without touching the screen.
	 */
	private AsyncTaskInterface listener = new AsyncTaskInterface() {
		
		@Override
		public void onResult(ArrayList<Object> results) {
			String reqId = (String) results.get(0);
			int statusCode = (Integer) results.get(1);
			JSONObject response = (JSONObject) results.get(2);
			if(statusCode == HttpURLConnection.HTTP_OK){
				if(reqId.equals(LIST_PLACE_REQUEST_ID)){
					try {
						// A fresh list is built for each reply. If parsing throws part way, the
						// catch below runs and setData is skipped, so the rows from the previous
						// reply stay on screen.
						data=new ArrayList<Place>();
						JSONArray arrPlaces=response.getJSONArray("place_list");
						for (int i = 0; i < arrPlaces.length(); i++) {
							JSONObject placeObj=arrPlaces.getJSONObject(i);
							data.add(Place.fromJSONStr(placeObj));
						}
						setData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (reqId.equals(FOLLOW_REQUEST_ID)) {
					// Follow and unfollow share one request id, so a successful reply simply flips
					// the label; the next click then sends the opposite request.
					if (btnFollow.getText().toString().equals("Unfollow"))
						btnFollow.setText("Follow");
					else
						btnFollow.setText("Unfollow");
				} else if (reqId.equals(IS_FOLLOWING_REQUEST_ID)){
					try {
						boolean isFollowing = false;
						// Only a true isfollowing changes the button; a missing key or false
						// leaves the "Follow" label set in onCreate.
						if (response.has("isfollowing")) {
							isFollowing = response.getBoolean("isfollowing");
							if (isFollowing) {
								btnFollow.setText("Unfollow");
								btnFollow.setBackgroundResource(R.drawable.img_btn_home_unclick);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(reqId.equals(REQUEST_ID_REST_PLACE_DETAILS)){
					// The whole reply is passed on as a JSON string under "place_details_json" in
					// the Intent extras for HomeBaseDetailsActivity to read.
					FragmentPlaceDetails fpd = new FragmentPlaceDetails();
					Bundle b = new Bundle();
					b.putString("place_details_json", response.toString());
					fpd.setArguments(b);
					Intent it=new Intent();
					it.setClass(activity, HomeBaseDetailsActivity.class);
					it.putExtras(b);
					startActivity(it);
				}
			}
		}
	};
	
	/**
	 * Builds one row per entry of data, with a picture column and a detail column holding the
	 * name, the address and the like, review and dislike counts. Clicking a row requests that
	 * place's details.
	 */
	private void setData(){
		// a new result replaces the rows of the previous list
		listPlace.removeAllViews();
		for(int i=0;i<data.size();i++){
			// A final copy, so each row's click handler keeps its own place id.
			final String id=String.valueOf(data.get(i).getPlace_id());
			String name=data.get(i).getName();
			String mPictureUrl="https://test.placesapp.example/images/places/";
			String link=mPictureUrl+data.get(i).getImageString();
			String address=data.get(i).getAddress();
			String like=String.valueOf(data.get(i).getLikecount());
			String unlike=String.valueOf(data.get(i).getDislikecount());
			String review=String.valueOf(data.get(i).getReview());
			
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setBackground(res.getDrawable(R.drawable.view_list));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getPlaceDetails(id);
					
				}
			});
			
			LinearLayout columnPic = new LinearLayout(activity);
			columnPic.setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with a weight makes the row split its width by weight rather than by
			// content.
			columnPic.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightPic));
			// Computed from the full screen width, not the column width: on a 1080-pixel-wide
			// screen with weightPic 1 the width is 1080, so the frame height below is 270 pixels.
			int mPictureWidth = (int) (screenSize.widthPixels*weightPic);
			// picture height is a quarter of its width
			int mPictureHeight = mPictureWidth / 4;
			final RelativeLayout framePic = new RelativeLayout(activity);
			framePic.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPictureHeight));
			framePic.setGravity(Gravity.CENTER);
			final RoundedCornerImageView iv = new RoundedCornerImageView(activity);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			final ProgressBar anim = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
			anim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			anim.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(link, iv, new ImageLoadingListener() {

				// While the image loads, the frame shows the place icon as a placeholder and a
				// spinner instead of the image.
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					framePic.setBackground(res.getDrawable(R.drawable.places_icon));
					iv.setVisibility(View.GONE);
					anim.setVisibility(View.VISIBLE);
				}

				// On failure, or on cancel below, only the spinner is hidden, so the placeholder
				// stays and the image view remains gone; only completion clears the placeholder
				// and shows the image.
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					anim.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					framePic.setBackground(null);
					anim.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					anim.setVisibility(View.GONE);
				}
			});
			
			LinearLayout columnDetail = new LinearLayout(activity);
			columnDetail.setOrientation(LinearLayout.VERTICAL);
			columnDetail.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightDetail));
			TextView namePlace= new TextView(activity);
			namePlace.setText(name);
			namePlace.setTextSize(18);
			namePlace.setTextColor(res.getColor(R.color.black));
			TextView addressPlace= new TextView(activity);
			addressPlace.setText(address);
			addressPlace.setTextSize(12);
			addressPlace.setTextColor(res.getColor(R.color.black));
			LinearLayout rowLikeDislike= new LinearLayout(activity);
			rowLikeDislike.setOrientation(LinearLayout.HORIZONTAL);

			TextView ivLike = new TextView(activity);
			ivLike.setBackgroundResource(R.drawable.icon_map_list_like);
			TextView tvLike= new TextView(activity);
			tvLike.setText(like);
			TextView ivReview = new TextView(activity);
			ivReview.setBackgroundResource(R.drawable.icon_map_list_fav);
			TextView tvReview= new TextView(activity);
			tvReview.setText(review);
			TextView ivDislike = new TextView(activity);
			ivDislike.setBackgroundResource(R.drawable.icon_map_list_unlike);
			TextView tvDislike= new TextView(activity);
			tvDislike.setText(unlike);
			
			columnDetail.setPadding(10, 0, 10, 0);
			row.setPadding(10, 10, 10, 10);
			
			// anim is added after iv, so inside the centred RelativeLayout the spinner is drawn
			// over the image area.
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
	 * Reads the active user's auth token from the local database, closing the database before the
	 * request, and sends the token with the place id as a GET. The five arrays given to execute
	 * run in parallel: request id, URL, method, parameter names and their values, with params[i]
	 * paired to values[i].
	 */
	private void getPlaceDetails(String id) {
		DatabaseHandler db=new DatabaseHandler(activity);
		String token=db.getAuthActiveUser();
		db.close();
		String[] requestId = { REQUEST_ID_REST_PLACE_DETAILS };
		String mUrl="https://test.placesapp.example/api/place/detail/json";
		String[] link = { mUrl };
		String[] requestMethod = { "GET" };
		String key_access_token="oauth_key";
		String key_id="id";
		String[] params = { key_access_token, key_id };
		String[] values = { token, id };
		AsyncTaskHelper task = new AsyncTaskHelper(
				activity, listener, true);
		task.execute(requestId, link, requestMethod, params, values);
	}
	
	/**
	 * Same request shape as follow, aimed at the unfollow endpoint; it reuses FOLLOW_REQUEST_ID so
	 * the listener handles both replies in one place.
	 */
	private void unfollow (String userid) {
		DatabaseHandler db = new DatabaseHandler(this);
		String token = db.getAuthActiveUser();
		db.close();
		String[] requestId = {FOLLOW_REQUEST_ID};
		String mUrl="https://test.placesapp.example/api/user/unfollow/json";
		String[] link = {mUrl};
		String[] requestMethod = {"POST"};
		String keyToken = "oauth_key";
		String keyUserid = "userid";
		String[] params = {keyToken, keyUserid};
		String[] values = {token, userid};
		System.out.println("Unfollow clicked..https://test.placesapp.example/api/user/follow/json");
		AsyncTaskHelper task = new AsyncTaskHelper(this, listener, true);
		task.execute(requestId, link, requestMethod, params, values);
	}
	
	private void follow (String userid) {
		DatabaseHandler db = new DatabaseHandler(this);
		String token = db.getAuthActiveUser();
		db.close();
		String[] requestId = {FOLLOW_REQUEST_ID};
		String mUrl="https://test.placesapp.example/api/user/follow/json";
		String[] link = {mUrl};
		String[] requestMethod = {"POST"};
		String keyToken = "oauth_key";
		String keyUserid = "userid";
		String[] params = {keyToken, keyUserid};
		String[] values = {token, userid};
		System.out.println("Follow clicked.."+link[0]);
		AsyncTaskHelper task = new AsyncTaskHelper(this, listener, true);
		task.execute(requestId, link, requestMethod, params, values);
	}
	
	/**
	 * Asks whether the current user follows userid; the listener then sets the button from the
	 * isfollowing boolean in the reply.
	 */
	private void getIsFollowing (String userid) {
		DatabaseHandler db = new DatabaseHandler(this);
		String token = db.getAuthActiveUser();
		db.close();
		String[] requestId = {IS_FOLLOWING_REQUEST_ID};
		String mUrl="https://test.placesapp.example/api/user/isfollowing/json";
		String[] link = {mUrl};
		String[] requestMethod = {"POST"};
		String keyToken = "oauth_key";
		String keyUserid = "userid";
		String[] params = {keyToken, keyUserid};
		String[] values = {token, userid};
		AsyncTaskHelper task = new AsyncTaskHelper(this, listener, true);
		task.execute(requestId, link, requestMethod, params, values);
	}
	
	/**
	 * Sends the category code as a string, so FAVORITES_PLACE_REQUEST_ID becomes "0". Every reply,
	 * whatever its category, replaces the list through the same LIST_PLACE_REQUEST_ID branch.
	 */
	private void getListOfPlace(String userid, int category){
		DatabaseHandler db = new DatabaseHandler(this);
		String token = db.getAuthActiveUser();
		db.close();
		String[] requestId = {LIST_PLACE_REQUEST_ID};
		String mUrl="https://test.placesapp.example/api/place/list/json";
		String[] link = {mUrl};
		String[] requestMethod = {"GET"};
		String keyToken = "oauth_key";
		String keyUserid = "userid";
		String keyCategory = "category";
		String[] params = {keyToken, keyUserid, keyCategory};
		String[] values = {token, userid, String.valueOf(category) };
		AsyncTaskHelper task = new AsyncTaskHelper(this, listener, true);
		task.execute(requestId, link, requestMethod, params, values);
	}

	/**
	 * The follow button picks unfollow or follow from its current label, ignoring case. Tab
	 * buttons update the highlight at once, before their list reply arrives, and then request
	 * their category; back closes the screen.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == btnFollow.getId()) {
			if (btnFollow.getText().toString().equalsIgnoreCase("Unfollow")) {
				unfollow(userinfo.get_uacc_id());
			} else {
				follow(userinfo.get_uacc_id());
			}
		} else if (arg0.getId() == btnFavorites.getId()) {
			toggleBtn((Button)arg0);
			getListOfPlace(userinfo.get_uacc_id(), FAVORITES_PLACE_REQUEST_ID);
		} else if (arg0.getId() == btnFollower.getId()) {
			toggleBtn((Button)arg0);
			getListOfPlace(userinfo.get_uacc_id(), FOLLOWER_PLACE_REQUEST_ID);
		} else if (arg0.getId() == btnFollowing.getId()) {
			toggleBtn((Button)arg0);
			getListOfPlace(userinfo.get_uacc_id(), FOLLOWING_PLACE_REQUEST_ID);
		} else if (arg0.getId() == btnBack.getId()) {
			finish();
		}
	}
	
	/**
	 * Loads the profile picture into img through the shared ImageLoader. The listener only logs
	 * failures, using the cause when there is one, and cancellations, and leaves display to the
	 * loader.
	 */
	private void fetchImg(String url, final RoundedCornerImageView img)
	{
		ImageLoader.getInstance().displayImage(url, img, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				if (arg2.getCause() == null)
					System.out.println("Failure while get picture of " + arg0);
				else
					System.out.println(arg2.getCause().toString());
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				System.out.println(arg0);
				
			}
		});
	}
}
