/*
 * Shows a detail screen for one place from a JSON string passed in the fragment's arguments.
 * onCreateView binds the views and the image loader, then getBundle parses the JSON and setData
 * fills the header, photo gallery, Muslim-info table and general-info fields. It also keeps the
 * place id, coordinates and name in fields for later clicks. Like, dislike, favourite, review and
 * review-list requests run through AsyncTaskHelper, each tagged with a request id. The shared
 * listener switches on that tag to update counters or rebuild the review list. setData must run
 * before get_review, because the review request reads placeid.
 */
package com.project.islamap.fragment.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.dialog.DialogPlaceReport;
import com.project.islamap.dialog.DialogPlaceReview;
import com.project.islamap.menu.MapDirectionActivity;
import com.project.islamap.menu.PlaceDetailsGalleryPhotoSliderActivity;
import com.project.islamap.menu.R;
import com.project.islamap.menu.UserProfileActivity;
import com.project.islamap.models.UserInfo;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.widget.AutofitHelper;
import com.project.islamap.widget.AutofitTextView;
import com.project.islamap.widget.RoundedCornerImageView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener; onClick tells the clicked view apart by comparing view
 * ids against the bound fields.
 */
public class FragmentPlaceDetails extends Fragment implements View.OnClickListener {

	/**
	 * Filled from the default display in onCreateView; its widthPixels sizes the header frame and
	 * the gallery thumbnails.
	 */
	private DisplayMetrics screenSize;
	protected FrameLayout frame;
	protected RoundedCornerImageView mainPic, pubPic, certificatePic;
	private LinearLayout likeLayout, favLayout, dislikeLayout;
	protected TextView tvLike, tvUnlike, tvFavorite, tvTitlePlaceName, tvTitlePlaceAddress,tvPlaceReport;
	protected double lat, lon;
	protected JSONObject jsonResponse;
	protected int placeid;
	protected EditText etGeneralName, etGeneralAddress, etGeneralTown, etGeneralCountry, etGeneralTelephone, 
	etGeneralEmail, etGeneralURL, etGeneralCategory, etGeneralRegDate, etGeneralUpdate,etGeneralStrictness;
	/**
	 * Paired lists per detail group, where index n of a Desc list is the label shown for index n
	 * of its Value list; setData clears and refills them on each run.
	 */
	private ArrayList<String> listMenuDesc = new ArrayList<String>();
	private ArrayList<String> listMenuValue = new ArrayList<String>();
	private ArrayList<String> listStaffDesc = new ArrayList<String>();
	private ArrayList<String> listStaffValue = new ArrayList<String>();
	private ArrayList<String> listRestDesc = new ArrayList<String>();
	private ArrayList<String> listRestValue = new ArrayList<String>();
	private ArrayList<String> listPrayerDesc = new ArrayList<String>();
	private ArrayList<String> listPrayerValue = new ArrayList<String>();
	private ArrayList<String> listNearbyRestDesc = new ArrayList<String>();
	private ArrayList<String> listNearbyRestValue = new ArrayList<String>();
	private ArrayList<String> listNearbyHotelDesc = new ArrayList<String>();
	private ArrayList<String> listNearbyHotelValue = new ArrayList<String>();
	protected LinearLayout listMuslimInfo, listGeneralInfo, listGalleryPhoto, listReview;
	protected HorizontalScrollView listGalleryPhotoScrollView;
	protected LinearLayout tabMuslimInfo, tabGeneralInfo, tabGalleryPhotos, tabReview;
	protected ImageView arrowTabMuslimInfo, arrowTabGeneralInfo, arrowTabGallery, arrowReview;
	protected ProgressBar pMainPic, pPub, pCert, pReview;
	/**
	 * Request tags passed as the first row to AsyncTaskHelper and read back as result element 0,
	 * so the single listener can tell which call answered.
	 */
	protected String REQUEST_ID_REST_USER_LIKE_PLACE = "like_place_rest";
	protected String REQUEST_ID_REST_USER_DISLIKE_PLACE = "dislike_place_rest";
	protected String REQUEST_ID_REST_USER_FAV_PLACE = "fav_place_rest";
	protected String REQUEST_ID_REST_USER_REVIEW_PLACE = "review_place";
	protected String REQUEST_ID_REST_LIST_REVIEW_PLACE = "list_review";
	protected LinearLayout btnDirection;
	protected String placeName;
	protected LinearLayout allView;
	protected String auth;
    protected int restResponseCode;
    protected ProgressDialog dialog;
    /**
     * Kept from onCreateView so the dialogs in onClick and the error toast in the listener have a
     * host activity.
     */
    FragmentActivity activity;
    private RatingBar ratingbar;
    private LinearLayout ratingLayout;
    /**
     * Publisher parsed from the "user" object in setData and passed to the profile screen when the
     * publisher picture is tapped.
     */
    protected UserInfo userpublisher;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up first so that getBundle, which fills them through setData, finds
		// every field bound.
		View view = inflater.inflate(R.layout.islammap_fragment_place_detail, container, false);

		// The display width measured here is used below to make the header frame square and to
		// size the gallery tiles.
		screenSize = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        
		mainPic = (RoundedCornerImageView) view.findViewById(R.id.islammap_fragment_place_detail_id_main_pic_iv);
		pubPic = (RoundedCornerImageView) view.findViewById(R.id.islammap_fragment_place_detail_id_user_pic_iv);
		certificatePic = (RoundedCornerImageView) view.findViewById(R.id.islammap_fragment_place_detail_id_certificate_iv);
		pubPic.setOnClickListener(this);

		likeLayout = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_detail_id_like_layout);
		favLayout = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_detail_id_fav_layout);
		dislikeLayout = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_detail_id_dislike_layout);
		tvLike = (TextView) view.findViewById(R.id.islammap_fragment_place_detail_id_total_like_tv);
		tvUnlike = (TextView) view.findViewById(R.id.islammap_fragment_place_detail_id_total_dislike_tv);
		tvFavorite = (TextView) view.findViewById(R.id.islammap_fragment_place_detail_id_total_favorite_tv);
		tvTitlePlaceName = (TextView) view.findViewById(R.id.islammap_fragment_place_detail_id_placename_tv);
		tvTitlePlaceAddress = (AutofitTextView) view.findViewById(R.id.islammap_fragment_place_detail_id_placeaddress_tv);
		tvPlaceReport = (TextView) view.findViewById(R.id.txt_place_detail_report);
		ratingbar = (RatingBar) view.findViewById(R.id.islammap_fragment_place_details_id_review);
		ratingLayout = (LinearLayout) view.findViewById(R.id.place_detail_ratingbar_layout);
		// The address view is cast to AutofitTextView, so the helper can size the address text to
		// fit its space.
		AutofitHelper.create(tvTitlePlaceAddress);
		
		pPub = (ProgressBar) view.findViewById(R.id.islammap_fragment_place_detail_id_progressbar_user_pic);
		pCert = (ProgressBar) view.findViewById(R.id.islammap_fragment_place_detail_id_progressbar_certificate);
		pMainPic = (ProgressBar) view.findViewById(R.id.islammap_fragment_place_detail_id_progressbar_main_pic);
		pReview = (ProgressBar) view.findViewById(R.id.islammap_fragment_place_details_id_review_progressbar);
		btnDirection = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_direction_btn);
		
		etGeneralName = (EditText) view.findViewById(R.id.general_name);
		etGeneralAddress = (EditText) view.findViewById(R.id.general_address);
		etGeneralTown = (EditText) view.findViewById(R.id.general_town);
		etGeneralCountry = (EditText) view.findViewById(R.id.general_country);
		etGeneralTelephone = (EditText) view.findViewById(R.id.general_telephone);
		etGeneralEmail = (EditText) view.findViewById(R.id.general_email);
		etGeneralURL = (EditText) view.findViewById(R.id.general_url);
		etGeneralCategory = (EditText) view.findViewById(R.id.general_category);
		etGeneralStrictness = (EditText) view.findViewById(R.id.general_strictness);
		etGeneralRegDate = (EditText) view.findViewById(R.id.general_reg_date);
		etGeneralUpdate = (EditText) view.findViewById(R.id.general_update_date);

		listMuslimInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_muslim_info_list);
		listGeneralInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_general_info_list);
		listGalleryPhotoScrollView = (HorizontalScrollView) view.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list);
		listReview = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_reviewplace);
		
		tabMuslimInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_muslim_info_tab);
		tabGeneralInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_general_info_tab);
		tabGalleryPhotos = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_tab);
		tabReview = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_review_tab);

		arrowTabMuslimInfo = (ImageView) view.findViewById(R.id.islammap_fragment_place_details_id_muslim_info_arrow);
		arrowTabGeneralInfo = (ImageView) view.findViewById(R.id.islammap_fragment_place_details_id_general_info_arrow);
		arrowTabGallery = (ImageView) view.findViewById(R.id.islammap_fragment_place_details_id_galery_photo_arrow);
		arrowReview = (ImageView) view.findViewById(R.id.islammap_fragment_place_details_id_review_arrow);
		
		listGalleryPhoto = (LinearLayout) view.findViewById(R.id.islammap_fragment_place_details_id_gallery_photo_list_details);
		
		tabMuslimInfo.setOnClickListener(this);
		tabGeneralInfo.setOnClickListener(this);
		tabGalleryPhotos.setOnClickListener(this);
		tabReview.setOnClickListener(this);
		ratingLayout.setOnClickListener(this);
		// Progress bars start hidden; fetchImg shows each one only while its image is loading.
		pPub.setVisibility(View.GONE);
		pCert.setVisibility(View.GONE);
		pMainPic.setVisibility(View.GONE);
		
		// The shared ImageLoader is set up before getBundle, because setData calls fetchImg, which
		// uses it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).build();
		ImageLoader.getInstance().init(config);

		frame = (FrameLayout) view
				.findViewById(R.id.islammap_fragment_place_detail_id_framelayout);
		// Height equals the screen width, so the header frame is square, e.g. 1080 by 1080 pixels
		// on a 1080-pixel-wide screen.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenSize.widthPixels);
		frame.setLayoutParams(param);
		
		likeLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		dislikeLayout.setOnClickListener(this);
		tvPlaceReport.setOnClickListener(this);
		
		// Parses the arguments and fills every view; it also sets placeid, lat, lon and placeName,
		// which the later calls rely on.
		getBundle();

		btnDirection.setOnClickListener(this);
		activity = getActivity();
		// Runs after getBundle so placeid already holds the parsed id; before setData, placeid is
		// still its default of zero.
		get_review();
		return view;
	}

	/**
	 * Loads the image at url into img and ties the progress bar to the load, showing it on start
	 * and hiding it on success, failure or cancel.
	 */
	private void fetchImg(String url, final RoundedCornerImageView img,
			final ProgressBar progressbar) {
		ImageLoader.getInstance().displayImage(url, img, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progressbar.setVisibility(View.GONE);
				// When the failure has no cause, the toast names the URI instead, so the user
				// still sees which picture failed.
				if (failReason.getCause() == null) {
					new ToastMessage(getActivity()).show("Failure while get picture of " + imageUri);
				} else {
					new ToastMessage(getActivity()).show(failReason.getCause().toString());
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressbar.setVisibility(View.GONE);
            }

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressbar.setVisibility(View.GONE);
				new ToastMessage(getActivity()).show(imageUri);
			}
		});
	}

	/**
	 * Reads the place JSON and fills the screen in a fixed order: photos, publisher, certificate,
	 * gallery, detail table, then summary fields. A JSONException at any step stops the rest and
	 * shows the exception in a toast, so views filled before that step keep their values.
	 */
	private void setData(JSONObject data) {
		ArrayList<String> allPicUrl = new ArrayList<String>();
		try {
			// Each photo entry is a file name that is appended to the images base path to make a
			// full URL.
			if (data.getJSONArray("place_photo") != null) {
				JSONArray jsonPlacePhoto = data.getJSONArray("place_photo");
				for (int i = 0; i < jsonPlacePhoto.length(); i++) {
					allPicUrl.add("https://test.mapapp.example/images/places/"
							+ jsonPlacePhoto.getString(i).toString());
				}
				
				// The first photo, if any, also fills the large header picture; with no photos the
				// header keeps its layout image.
				if (!allPicUrl.isEmpty()) {
					String mainPicUrl = allPicUrl.get(0).toString();
					fetchImg(mainPicUrl, mainPic, pMainPic);
				}
			} // end of condition jsonPlacePhoto not null

			// The publisher's picture comes from the "uacc_photo_40" field of the nested "user"
			// object.
			String pubPicUrl = "https://test.mapapp.example/images/users/"
					+ data.getJSONObject("user").getString("uacc_photo_40");
			fetchImg(pubPicUrl, pubPic, pPub);
			
			// Kept in a field so onClick can hand the publisher to the profile activity.
			userpublisher = UserInfo.parseJSON(data.getJSONObject("user"));

			// Only the first certificate's organization image is shown; a missing or JSON-null
			// "certificate" key skips it.
			if (!data.isNull("certificate")) {
				String certPicUrl = "https://test.mapapp.example/images/organization/"
						+ data.getJSONArray("certificate")
								.getJSONObject(0).getString("org_url");
				fetchImg(certPicUrl, certificatePic, pCert);
			}

			// A final alias of the URL list, so each tile's click handler can pass the whole list
			// to the slider.
			final ArrayList<String> listPhotosData = allPicUrl;
			for (int i = 0; i < allPicUrl.size(); i++) {
				// Copied into a final local because the anonymous click handler needs a fixed
				// index for this tile, used as the slider's start position.
				final int position = i;
				FrameLayout fl = new FrameLayout(getActivity());
				// Each tile is a sixth of the screen width square, e.g. 180 by 180 pixels on a
				// 1080-pixel-wide screen, with 5 pixels of padding.
				fl.setLayoutParams(new LinearLayout.LayoutParams(screenSize.widthPixels / 6, screenSize.widthPixels / 6));
				fl.setPadding(5, 5, 5, 5);
				fl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("listPhotos", listPhotosData);
						bundle.putInt("startPosition", position);
						Intent intent = new Intent();
						intent.setClass(getActivity(), PlaceDetailsGalleryPhotoSliderActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				ProgressBar pb = new ProgressBar(getActivity());
				RoundedCornerImageView iv = new RoundedCornerImageView(
						getActivity());
				iv.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ScaleType.FIT_XY);
				fl.addView(iv);
				// The tile's spinner is an eighteenth of the screen width, e.g. 60 pixels on a
				// 1080-pixel-wide screen, over the image that fills the frame.
				fl.addView(pb, screenSize.widthPixels / 18, screenSize.widthPixels / 18);
				listGalleryPhoto.addView(fl);
				fetchImg(allPicUrl.get(i).toString(), iv, pb);

			} // end of adapter for gallery photo add view, set image

			// parse the json response data
			JSONObject jsonPlaceSummary = data.getJSONObject("place_summary");
			JSONObject jsonPlaceDetails = data.getJSONObject("place_detail");
			JSONArray jsonArrayDetails = jsonPlaceDetails
					.getJSONArray("detail");
			// each group index stands for one section: menu, staff, restaurant, prayer, nearby restaurant, nearby hotel;
			// the lists are emptied first, as setData runs again whenever the view is rebuilt
			listMenuDesc.clear(); listMenuValue.clear(); listStaffDesc.clear(); listStaffValue.clear();
			listRestDesc.clear(); listRestValue.clear(); listPrayerDesc.clear(); listPrayerValue.clear();
			listNearbyRestDesc.clear(); listNearbyRestValue.clear(); listNearbyHotelDesc.clear(); listNearbyHotelValue.clear();
			// Each element of "detail" is itself an array of items; the outer index picks the
			// group, and each item gives one label and one value.
			for (int i = 0; i < jsonArrayDetails.length(); i++) {
				JSONArray obj = jsonArrayDetails.getJSONArray(i);
				for (int k = 0; k < obj.length(); k++) {
					JSONObject content = obj.getJSONObject(k);
					if (i == 0) {
						listMenuDesc.add(content.getString("item_description"));
						// A JSON-null or missing value falls back to the item's own "item_default"
						// text.
						listMenuValue.add(isNullSetDefault(content, "value"));
					} else if (i == 1) {
						listStaffDesc.add(content.getString("item_description"));
						listStaffValue.add(isNullSetDefault(content, "value"));
					} else if (i == 2) {
						listRestDesc.add(content.getString("item_description"));
						listRestValue.add(isNullSetDefault(content, "value"));
					} else if (i == 3) {
						listPrayerDesc.add(content.getString("item_description"));
						listPrayerValue.add(isNullSetDefault(content, "value"));
					} else if (i == 4) {
						listNearbyRestDesc.add(content
								.getString("item_description"));
						listNearbyRestValue.add(isNullSetDefault(content, "value"));
					} else if (i == 5) {
						listNearbyHotelDesc.add(content
								.getString("item_description"));
						listNearbyHotelValue.add(isNullSetDefault(content, "value"));
					}
				}

				// Each group's title row and item rows go into the Muslim-info list in group
				// order, right after that group's items are collected.
				if (i == 0) {
					addListDetailTitle("About Menu");
					addListDetailContent(listMenuDesc, listMenuValue);
				} else if (i == 1) {
					addListDetailTitle("About Staff");
					addListDetailContent(listStaffDesc, listStaffValue);
				} else if (i == 2) {
					addListDetailTitle("About Restaurant Condition");
					addListDetailContent(listRestDesc, listRestValue);
				} else if (i == 3) {
					addListDetailTitle("About Prayer Condition");
					addListDetailContent(listPrayerDesc, listPrayerValue);
				}
			} // end loop detail json

			// Coordinates arrive as strings and are parsed to doubles; they are later sent to the
			// direction screen.
			lon = Double.valueOf(jsonPlaceSummary.getString("place_long").toString());
			lat = Double.valueOf(jsonPlaceSummary.getString("place_lat").toString());
			placeid = jsonPlaceSummary.getInt("place_id");
			
			String placeLike = jsonPlaceSummary.getString("place_like").toString();
			String placeUnlike = jsonPlaceSummary.getString("place_unlike").toString();
			String placeFav = jsonPlaceSummary.getString("fav_count").toString();
			// The place's rating is read as a double and cast to float for the header rating bar.
			float placeRating = (float) jsonPlaceSummary.getDouble("place_review");
			final String placeName = jsonPlaceSummary.getString("place_name").toString();
			String placeAddr = jsonPlaceSummary.getString("place_address").toString();

			// These reads use isNull, so a missing or JSON-null field shows "N/A" rather than
			// throwing.
			String genName = isNull(jsonPlaceSummary,"place_name");
			String genAddress = isNull(jsonPlaceSummary,"place_address");
			String genTown = isNull(jsonPlaceSummary,"place_town");
			String genCountry = isNull(jsonPlaceSummary,"place_country");
			String genTelp = isNull(jsonPlaceSummary,"place_telp");
			String genEmail = isNull(jsonPlaceSummary,"place_email");
			String genUrl = isNull(jsonPlaceSummary,"place_url");
			String genCategory = isNull(jsonPlaceSummary,"place_category");
			String genStrictness = isNull(jsonPlaceSummary,"place_strict");
			String genRegisterDate = isNull(jsonPlaceSummary,"place_registerdate");
			String genUpdateDate = isNull(jsonPlaceSummary,"place_updatedate");
			
			this.placeName = placeName;
			tvLike.setText(placeLike);
			tvUnlike.setText(placeUnlike);
			tvFavorite.setText(placeFav);
			ratingbar.setRating(placeRating);
			tvTitlePlaceName.setText(placeName);
			tvTitlePlaceAddress.setText(placeAddr);

			etGeneralName.setText(genName);
			etGeneralAddress.setText(genAddress);
			etGeneralTown.setText(genTown);
			etGeneralCountry.setText(genCountry);
			etGeneralTelephone.setText(genTelp);
			etGeneralEmail.setText(genEmail);
			etGeneralURL.setText(genUrl);
			
			// Maps the category code to a label; any other code, including "N/A", leaves the field
			// empty.
			String cat = "";
			if(genCategory.equals("0")) {
				cat = "Restaurant";
			} else if(genCategory.equals("1")) {
				cat = "Hotel";
			} else if(genCategory.equals("2")) {
				cat = "Mosque";
			} else if(genCategory.equals("3")) {
				cat = "Shop";
			} else if(genCategory.equals("4")) {
				cat = "Attractions";
			}
			etGeneralCategory.setText(cat);
			
			// Maps strictness "0" and "1" to labels; any other value leaves the field empty.
			String strict = "";
			if(genStrictness.equals("0")) {
				strict = "Muslim Friendly";
			} else if(genStrictness.equals("1")) {
				strict = "Halal Location";
			}
			etGeneralStrictness.setText(strict);
			etGeneralRegDate.setText(genRegisterDate);
			etGeneralUpdate.setText(genUpdateDate);
		} catch (JSONException e) {
			e.printStackTrace();
			new ToastMessage(getActivity()).show(e.toString());
		}
	}

	/**
	 * Returns the value under key, or the item's "item_default" when the key is missing or JSON
	 * null; a missing default throws JSONException.
	 */
	private String isNullSetDefault(JSONObject json, String key) throws JSONException {
		String result = "";
		if (json.isNull(key)) {
			result = json.getString("item_default");
		} else {
			result = json.getString(key);
		}
		return result;
	}
	
	/**
	 * Returns the value under key as a string, or "N/A" when the key is missing or JSON null.
	 */
	private String isNull(JSONObject json, String key) throws JSONException {
		String result = "";
		if (json.isNull(key)) {
			result = "N/A";
		} else {
			result = json.getString(key);
		}
		return result;
	}

	/**
	 * Adds a header row to the Muslim-info table: the section title, then Yes, No and No Info
	 * column labels.
	 */
	private void addListDetailTitle(String title) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setBackgroundResource(R.color.green_02a187);
		layout.setPadding(10, 0, 10, 0);
		// The layout params are read back so a 1-pixel top margin can be set, which leaves a thin
		// gap above each section.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layout.getLayoutParams();
		params.setMargins(0, 1, 0, 0);
		layout.setLayoutParams(params);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 7));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(13);
		tvTitle.setPadding(0, 5, 0, 5);

		TextView tvYes = new TextView(getActivity());
		tvYes.setText("Yes");
		tvYes.setTextColor(getResources().getColor(R.color.white));
		tvYes.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		tvYes.setGravity(Gravity.CENTER);
		tvYes.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvYes.setTextSize(13);
		tvYes.setPadding(0, 5, 0, 5);

		TextView tvNo = new TextView(getActivity());
		tvNo.setText("No");
		tvNo.setTextColor(getResources().getColor(R.color.white));
		tvNo.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		tvNo.setGravity(Gravity.CENTER);
		tvNo.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvNo.setTextSize(13);
		tvNo.setPadding(0, 5, 0, 5);

		TextView tvNoInfo = new TextView(getActivity());
		tvNoInfo.setText("No Info");
		tvNoInfo.setTextColor(getResources().getColor(R.color.white));
		tvNoInfo.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		tvNoInfo.setGravity(Gravity.CENTER);
		tvNoInfo.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvNoInfo.setTextSize(13);
		tvNoInfo.setPadding(0, 5, 0, 5);

		layout.addView(tvTitle);
		layout.addView(tvYes);
		layout.addView(tvNo);
		layout.addView(tvNoInfo);
		listMuslimInfo.addView(layout);
	}

	/**
	 * Adds one table row per label, using the same 7:1:1:1 weights as the title row so the columns
	 * line up. Both lists must have the same length; value is read at each index of content.
	 */
	private void addListDetailContent(ArrayList<String> content, ArrayList<String> value) {
		for (int i = 0; i < content.size(); i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(10, 0, 10, 0);

			TextView tvContent = new TextView(getActivity());
			tvContent.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 7));
			tvContent.setText(content.get(i).toString());
			tvContent.setTextColor(getResources()
					.getColor(R.color.black));
			tvContent.setTextSize(13);
			tvContent.setPadding(0, 5, 0, 5);

			LinearLayout chYes = new LinearLayout(getActivity());
			chYes.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			chYes.setGravity(Gravity.CENTER);
			ImageView ivYes = new ImageView(getActivity());
			ivYes.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
			ivYes.setImageResource(R.drawable.icon_uncheck);

			LinearLayout chNo = new LinearLayout(getActivity());
			chNo.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			chNo.setGravity(Gravity.CENTER);
			ImageView ivNo = new ImageView(getActivity());
			ivNo.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
			ivNo.setImageResource(R.drawable.icon_uncheck);

			LinearLayout chNoInfo = new LinearLayout(getActivity());
			chNoInfo.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			chNoInfo.setGravity(Gravity.CENTER);
			ImageView ivNoInfo = new ImageView(getActivity());
			ivNoInfo.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
			ivNoInfo.setImageResource(R.drawable.icon_uncheck);

			// Rows alternate colors by index: rows 0, 2 and 4 are gray, rows 1, 3 and 5 are green.
			if ((i % 2) == 0) {
				layout.setBackgroundResource(R.color.gray_e7e7e8);
				chYes.setBackgroundResource(R.drawable.table_place_detail_content_gray_bg);
				chNo.setBackgroundResource(R.drawable.table_place_detail_content_gray_bg);
				chNoInfo.setBackgroundResource(R.drawable.table_place_detail_content_gray_bg);
			} else {
				layout.setBackgroundResource(R.color.green_04b497);
				chYes.setBackgroundResource(R.drawable.table_place_detail_content_green_bg);
				chNo.setBackgroundResource(R.drawable.table_place_detail_content_green_bg);
				chNoInfo.setBackgroundResource(R.drawable.table_place_detail_content_green_bg);
			}

			// Exactly one column gets the checked icon. "Yes" or "no" match in any case, and any
			// other text, such as a default like "unknown", checks No Info.
			if (value.get(i).toString().equalsIgnoreCase("yes")) {
				ivYes.setImageResource(R.drawable.icon_checked);
			} else if (value.get(i).toString().equalsIgnoreCase("no")) {
				ivNo.setImageResource(R.drawable.icon_checked);
			} else {
				ivNoInfo.setImageResource(R.drawable.icon_checked);
			}
			chYes.addView(ivYes);
			chNo.addView(ivNo);
			chNoInfo.addView(ivNoInfo);

			layout.addView(tvContent);
			layout.addView(chYes);
			layout.addView(chNo);
			layout.addView(chNoInfo);
			listMuslimInfo.addView(layout);
		}
	}
	
	/**
	 * Appends one review entry (heading line, quoted italic comment, and a small rating bar) to
	 * the review list.
	 */
	private void addReviewContent(float rating,String comment,String username){
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setPadding(10, 0, 10, 0);

		TextView tvCommentUsr = new TextView(getActivity());
		tvCommentUsr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		tvCommentUsr.setText(username);
		tvCommentUsr.setTextColor(getResources().getColor(R.color.black));
		tvCommentUsr.setTextSize(8);
		tvCommentUsr.setPadding(5, 0, 5, 0);

		
		TextView tvComment = new TextView(getActivity());
		tvComment.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// The comment is wrapped in literal double quotes for display.
		tvComment.setText("\""+comment+"\"");
		tvComment.setTextColor(getResources().getColor(R.color.black));	
		tvComment.setTextSize(12);
		tvComment.setTypeface(null,Typeface.ITALIC);
		tvComment.setPadding(5, 0, 5, 0);
		
		RatingBar ratingBar = new RatingBar(getActivity());
		ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		ratingBar.setRating(rating);
		ratingBar.setScaleX(0.4f);
		ratingBar.setScaleY(0.4f);
		
		
		layout.addView(tvCommentUsr);
		layout.addView(tvComment);
		layout.addView(ratingBar);
		listReview.addView(layout);
	}

	/**
	 * Reads "place_details_json" from the arguments and passes the parsed object to setData. With
	 * no arguments or no key nothing is filled, and a parse error only shows a toast.
	 */
	private void getBundle() {
		Bundle bundle = getArguments();
		if(bundle!=null){
			if(bundle.containsKey("place_details_json")){
				String jsonString = bundle.getString("place_details_json");
				Log.i("PLACE_DETAIL_BUNDLE", jsonString);
				
				JSONObject data = null;
				try {
					data = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastMessage(getActivity()).show(e.toString());
				}
				
				if (data != null) {
					setData(data);
				}
			}
		}
		

	}

	/**
	 * Dispatches by view id: the direction button, the four section tabs, the publisher picture,
	 * like, dislike, favourite, the rating area, and the report link.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnDirection.getId()) {
			Bundle bundle = new Bundle();
			// The place's own coordinates and name go to the direction screen, even though the
			// bundle keys say user location.
			bundle.putString("place_name", placeName);
			bundle.putDouble("user_location_lon", lon);
			bundle.putDouble("user_location_lat", lat);

			Intent intent = new Intent();
			intent.setClass(getActivity(), MapDirectionActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} 
		else if (v.getId() == tabMuslimInfo.getId()) {
			
			// Each tab toggles its section between shown and gone and swaps the arrow icon to
			// match.
			if (listMuslimInfo.isShown()) {
				listMuslimInfo.setVisibility(View.GONE);
				arrowTabMuslimInfo.setImageResource(R.drawable.icon_place_detail_close);
			} else {
				listMuslimInfo.setVisibility(View.VISIBLE);
				arrowTabMuslimInfo.setImageResource(R.drawable.icon_place_detail_open);
			}
		} 
		else if (v.getId() == tabGeneralInfo.getId()) {
			
			if (listGeneralInfo.isShown()) {
				listGeneralInfo.setVisibility(View.GONE);
				arrowTabGeneralInfo.setImageResource(R.drawable.icon_place_detail_close);
			} else {
				listGeneralInfo.setVisibility(View.VISIBLE);
				arrowTabGeneralInfo.setImageResource(R.drawable.icon_place_detail_open);
			}
		} 
		else if (v.getId() == tabGalleryPhotos.getId()) {
			
			if (listGalleryPhotoScrollView.isShown()) {
				listGalleryPhotoScrollView.setVisibility(View.GONE);
				arrowTabGallery.setImageResource(R.drawable.icon_place_detail_close);
			} else {
				listGalleryPhotoScrollView.setVisibility(View.VISIBLE);
				arrowTabGallery.setImageResource(R.drawable.icon_place_detail_open);
			}
		} else if (v.getId() == tabReview.getId()) {
			
			if (listReview.isShown()) {
				listReview.setVisibility(View.GONE);
				arrowReview.setImageResource(R.drawable.icon_place_detail_close);
			} 
			else {
				listReview.setVisibility(View.VISIBLE);
				arrowReview.setImageResource(R.drawable.icon_place_detail_open);
			}
		} else if(v.getId() == pubPic.getId()){
			// Opens the profile screen with the publisher parsed in setData.
			Bundle bundle = new Bundle();
			bundle.putSerializable("userinfo", userpublisher);
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), UserProfileActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}  else if(v.getId() == likeLayout.getId()){
			// Like, dislike and favourite each send a POST and let the listener update the
			// matching counter from the reply.
			like();
			
		} else if (v.getId() == dislikeLayout.getId()){
			dislike();
		} else if (v.getId() == favLayout.getId()){
			fav();
		} else if (v.getId() == ratingbar.getId()){
			DialogFragment dialog = new DialogPlaceReview();
			dialog.show(activity.getSupportFragmentManager(), "PlaceReview");
		}
		else if (v.getId() == ratingLayout.getId()){
			// Tapping the rating area opens the review dialog in the saved activity's fragment
			// manager.
			DialogFragment dialog = new DialogPlaceReview();
			dialog.show(activity.getSupportFragmentManager(), "PlaceReview");
		}
		else if (v.getId() == tvPlaceReport.getId()) {
			DialogPlaceReport dialog = new DialogPlaceReport();
			// The report dialog gets the place id before it is shown.
			dialog.setPlaceId(placeid);
			dialog.show(activity.getSupportFragmentManager(), "PlaceReport");

		}
	}
	
	/**
	 * Sends a like for placeid. The active user's auth key is read from the local database and put
	 * in the URL query, and place_id goes as the POST parameter.
	 */
	private void like(){
		String urlparam = null;
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
        try {
            // The key is URL-encoded as UTF-8 so that it stays a single query value.
            urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
          } catch (Exception e) {
            e.printStackTrace();
          }
		String[] reqId = new String[] { REQUEST_ID_REST_USER_LIKE_PLACE };
		String[] url = new String[] { "https://test.mapapp.example/api/place/" +"like/json?"+urlparam };
		String[] method = new String[] { "POST" };
		String[] params = new String[] {"place_id"};
		String[] value = new String[] {String.valueOf(placeid)};

		// The five rows passed to the helper are request id, URL, method, parameter names and
		// parameter values; the names and values line up by index.
		new AsyncTaskHelper(getActivity(), listener, true).execute(new String[][] { reqId, url, method, params, value });

	}
	
	private void dislike(){
		String urlparam = null;
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
        try {
            urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
          } catch (Exception e) {
            e.printStackTrace();
          }
		String[] reqId = new String[] { REQUEST_ID_REST_USER_DISLIKE_PLACE };
		String[] url = new String[] { "https://test.mapapp.example/api/place/" +"dislike/json?"+urlparam };
		String[] method = new String[] { "POST" };
		String[] params = new String[] {"place_id"};
		String[] value = new String[] {String.valueOf(placeid)};

		new AsyncTaskHelper(getActivity(), listener, true).execute(new String[][] { reqId, url, method, params, value });
	}
	
	/**
	 * Asks for the place's reviews with a GET; unlike the POST calls, the auth key goes as a named
	 * parameter next to place_id rather than in the URL.
	 */
	private void get_review(){
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
		String[] reqId = new String[] { REQUEST_ID_REST_LIST_REVIEW_PLACE };
		String[] url = new String[] { "https://test.mapapp.example/api/place/" +"list_review" + "/json" };
		String[] method = new String[] {  "GET" };
		String[] params = new String[] {"oauth_key","place_id"};
		String[] value = new String[] {auth,String.valueOf(placeid)};
		new AsyncTaskHelper(getActivity(), listener, true).execute(new String[][] { reqId, url, method, params,value });
	}
	
	/**
	 * Same flow as like, against the favourite endpoint; the reply's "fav_count" updates the
	 * favourite counter.
	 */
	private void fav(){
		String urlparam = null;
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
        try {
            urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
          } catch (Exception e) {
            e.printStackTrace();
          }
		String[] reqId = new String[] { REQUEST_ID_REST_USER_FAV_PLACE };
		String[] url = new String[] { "https://test.mapapp.example/api/place/" +"favourite/json?"+urlparam };
		String[] method = new String[] { "POST" };
		String[] params = new String[] {"place_id"};
		String[] value = new String[] {String.valueOf(placeid)};

		new AsyncTaskHelper(getActivity(), listener, true).execute(new String[][] { reqId, url, method, params, value });
	}
	
	/**
	 * Public so other code can submit a rating and comment for the current place; a successful
	 * reply updates the header rating and reloads the reviews.
	 */
	public void review(String comment,float rating){
		String urlparam = null;
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
        try {
            urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
          } catch (Exception e) {
            e.printStackTrace();
          }
        
		String[] reqId = new String[] { REQUEST_ID_REST_USER_REVIEW_PLACE };
		String[] url = new String[] { "https://test.mapapp.example/api/place/" +"review/json?"+urlparam };
		String[] method = new String[] {"POST" };
		// Rating is sent as its string form, e.g. 4.5f becomes "4.5", under the name "review",
		// with the comment under "comment".
		String[] params = new String[] {"place_id","review","comment" };
		String[] value = new String[] {String.valueOf(placeid),String.valueOf(rating),comment};

		new AsyncTaskHelper(getActivity(), listener, true).execute(new String[][] { reqId, url, method, params, value });
	}
	
	/**
	 * Shared callback for every request from this fragment. The result list holds the request id,
	 * the HTTP status and the parsed JSON body, in that order.
	 */
	private AsyncTaskInterface listener = new AsyncTaskInterface() {

		@Override
		public void onResult(ArrayList<Object> result) {
			String reqId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject response = (JSONObject) result.get(2);

			// Only HTTP 200 replies are routed by request id; any other status shows the reply's
			// "error" text in a toast.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (reqId.equals(REQUEST_ID_REST_USER_LIKE_PLACE)) {
					try {
						int likecount = response.getInt("like_count");
						tvLike.setText(String.valueOf(likecount));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(reqId.equals(REQUEST_ID_REST_USER_DISLIKE_PLACE)){
					try {
						int dislikecount = response.getInt("dislike_count");
						tvUnlike.setText(String.valueOf(dislikecount));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(reqId.equals(REQUEST_ID_REST_USER_FAV_PLACE)){
					try {
						int favcount = response.getInt("fav_count");
						tvFavorite.setText(String.valueOf(favcount));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(reqId.equals(REQUEST_ID_REST_USER_REVIEW_PLACE)){
					try {
						double rating = response.getDouble("rating");
						ratingbar.setRating((float) rating);
						// After a review is saved, the list is fetched again so the new review
						// appears.
						get_review();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(reqId.equals(REQUEST_ID_REST_LIST_REVIEW_PLACE)){
					try {
						System.out.println(response.toString());
						JSONArray reviewArr = response.getJSONArray("review_list");
						// Old entries are removed before the new ones are added, so reloading
						// after a review does not show duplicates.
						listReview.removeAllViews();
						for(int i=0;i<reviewArr.length();i++){
							JSONObject ratingObj = reviewArr.optJSONObject(i);
							String comment = ratingObj.getString("review_detail");
							// The heading joins name, religion in brackets, and date, e.g.
							// "Ali(Islam) at 2020-01-01 says:".
							String name = ratingObj.getString("name")+"("+ratingObj.getString("religion")+")" +" at "+ ratingObj.getString("review_registerdate") + " says:";
							float rating = (float) ratingObj.getDouble("review_value");
							addReviewContent(rating, comment, name);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					finally{
						// The review spinner is hidden whether parsing worked or threw.
						pReview.setVisibility(View.GONE);
					}
					
				}

			} else {
				try {
					Toast.makeText(activity, response.getString("error"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};


}
