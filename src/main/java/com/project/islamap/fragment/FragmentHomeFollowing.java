/*
 * Builds a list of place rows from the list held in FragmentHomeMap.data each time the view is
 * created, and opens full details for a tapped place. addViewListPlace turns each entry into a row
 * with a picture column and a detail column, loading the picture asynchronously through the
 * Universal Image Loader singleton that onCreateView initialises. Tapping a row calls
 * getPlaceDetails, which sends a GET request with the active user's auth key. The listener then
 * passes the returned JSON to HomeBaseDetailsActivity, or shows toasts with the server's error.
 */
package com.project.islamap.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.fragment.map.FragmentPlaceDetails;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.widget.RoundedCornerImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHomeFollowing extends Fragment
{
	/**
	 * The listener compares the returned request id with this tag to route the result.
	 */
	private final String REQUEST_ID_REST_PLACE_DETAILS = "2";
	protected LinearLayout listPlaceHolder;
	private DisplayMetrics screenSize;
	/**
	 * Both columns have width 0 with these weights, so the picture column gets 1 of 4 parts of the
	 * row and the detail column 3; on a 1080 px row that is 270 px and 810 px, before padding.
	 */
	private final float weightPic = 1.0f;
	private final float weightDetail = 3.0f;
	/**
	 * Replaced in onCreateView by the list from FragmentHomeMap.data, so this empty list only
	 * matters before the view exists.
	 */
	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.islammap_fragment_home_list, container, false);
		
		// Screen metrics are read before addViewListPlace runs because the picture frame heights
		// are computed from the screen width.
		screenSize = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);
		
		listPlaceHolder = (LinearLayout) view.findViewById(R.id.islammap_fragment_home_list_id_placeholder_ll);
		
		// Only the reference is assigned, so rows are read from the same list object that
		// FragmentHomeMap holds.
		data = FragmentHomeMap.data;
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
		// The loader singleton must be initialised before displayImage is called in
		// addViewListPlace.
		ImageLoader.getInstance().init(config);
		
		addViewListPlace(data);
		
		return view;
	}
	
	/**
	 * Each inner list is one place: index 0 is the id, 1 the name, 4 the address, 5 the picture
	 * filename appended to the image base URL, 6 likes, 7 dislikes and 8 reviews. Each inner list
	 * therefore needs at least nine entries or get throws. An empty outer list adds no rows.
	 */
	private void addViewListPlace(ArrayList<ArrayList<String>> array)
	{
		for ( int i = 0; i < array.size(); i++ )
		{
			ArrayList<String> content = array.get(i);
			// Final so the row's click listener can capture it for getPlaceDetails.
			final String id = content.get(0).toString();
			final String name = content.get(1).toString();
			final String picUrl = "https://test-api.example/images/places/" + content.get(5).toString();
			final String address = content.get(4).toString();
			final String like = content.get(6).toString();
			final String unlike= content.get(7).toString();
			final String review= content.get(8).toString();
			
			final LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(lp);
			row.setBackground(getResources().getDrawable(R.drawable.view_list));
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPlaceDetails(id);
				}
			});
			
			final LinearLayout columnPic = new LinearLayout(getActivity());
			columnPic.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lpPic = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightPic);
			columnPic.setLayoutParams(lpPic);
			
			// Picture frame height is a quarter of the screen width
			int width = (int) (screenSize.widthPixels * weightPic);
			// With weightPic at 1.0 the width is the full screen width, not the column's quarter
			// share; a 1080 px screen gives a 270 px tall frame.
			int ratio = 4;
			int getHeightFromWidth = width / ratio;
			final RelativeLayout framePic = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams lpFramePlace = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeightFromWidth);
			framePic.setLayoutParams(lpFramePlace);
			framePic.setGravity(Gravity.CENTER);
			
			final RoundedCornerImageView iv = new RoundedCornerImageView(getActivity());
			ViewGroup.LayoutParams lpPlace = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lpPlace);
			// FIT_XY stretches the picture to fill the frame whatever its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
			final ProgressBar anim = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
			ViewGroup.LayoutParams progressPlaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			anim.setLayoutParams(progressPlaceParams);
			// Starts hidden; onLoadingStarted shows it while hiding the image and showing the
			// placeholder background.
			anim.setVisibility(View.GONE);
			
			// The loader calls onLoadingStarted and then failed, complete or cancelled. Each end
			// state hides the spinner, but only complete clears the placeholder and shows the
			// image.
			ImageLoader.getInstance().displayImage(picUrl, iv, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					framePic.setBackground(getResources().getDrawable(R.drawable.places_icon));
					iv.setVisibility(View.GONE);
					anim.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					anim.setVisibility(View.GONE);
					// The placeholder icon stays and the image stays hidden, and the failure cause
					// is shown as a toast.
					new ToastMessage(iv.getContext()).show(String.valueOf(failReason.getCause()));
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					framePic.setBackground(null);
					anim.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					anim.setVisibility(View.GONE);
					new ToastMessage(iv.getContext()).show(imageUri);
				}
			});
			
			final LinearLayout columnDetail = new LinearLayout(getActivity());
			columnDetail.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lpDetail = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightDetail);
			columnDetail.setLayoutParams(lpDetail);
			
			final TextView namePlace = new TextView(getActivity());
			namePlace.setText(name);
			namePlace.setTextSize(18);
			namePlace.setTextColor(getResources().getColor(R.color.black));
			
			final TextView addressPlace = new TextView(getActivity());
			addressPlace.setText(address);
			addressPlace.setTextSize(12);
			addressPlace.setTextColor(getResources().getColor(R.color.black));
			
			final LinearLayout rowLikeDislike = new LinearLayout(getActivity());
			rowLikeDislike.setOrientation(LinearLayout.HORIZONTAL);
			
			final TextView ivLike = new TextView(getActivity());
			ivLike.setBackgroundResource(R.drawable.icon_map_list_like);
			final TextView tvLike = new TextView(getActivity());
			tvLike.setText(like);
			
			final TextView ivReview = new TextView(getActivity());
			ivReview.setBackgroundResource(R.drawable.icon_map_list_fav);
			final TextView tvReview = new TextView(getActivity());
			tvReview.setText(review);
			
			final TextView ivDislike = new TextView(getActivity());
			ivDislike.setBackgroundResource(R.drawable.icon_map_list_unlike);
			final TextView tvDislike = new TextView(getActivity());
			tvDislike.setText(unlike);
			
			// setPadding takes raw pixels, so these paddings do not scale with screen density.
			columnDetail.setPadding(10, 0, 10, 0);
			row.setPadding(10, 10, 10, 10);
			
			// Views are nested from the inside out: the image and then the spinner go into the
			// frame, so the spinner is drawn on top. The frame goes into the picture column, both
			// columns go into the row, and the row goes into the placeholder.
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
			
			listPlaceHolder.addView(row);
		}
	}
	
	/**
	 * Sends the tapped place's id with the active user's auth key as a GET request; the result
	 * reaches the listener tagged with REQUEST_ID_REST_PLACE_DETAILS.
	 */
	private void getPlaceDetails(String id)
	{
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		
		String reqId[] = {REQUEST_ID_REST_PLACE_DETAILS};
		String url[] = {"https://test-api.example/api/place/detail/json"};
		String method[] = {"GET"};
		String[] params = { "oauth_key", "id" };
		String[] value = { auth, id };

		new AsyncTaskHelper(getActivity(), listener, true)
			.execute(reqId, url, method, params, value);
	}
	
	private AsyncTaskInterface listener = new AsyncTaskInterface()
	{
		@Override
		public void onResult(ArrayList<Object> result) {
			String reqId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject data = (JSONObject) result.get(2);
			if ( responseCode == HttpURLConnection.HTTP_OK ) {
				if ( reqId.equals(REQUEST_ID_REST_PLACE_DETAILS) ) {
					FragmentPlaceDetails fragment = new FragmentPlaceDetails();
					Bundle bundle = new Bundle();
					// The JSON reaches HomeBaseDetailsActivity only as a string extra under
					// place_details_json, so the receiver has to parse it again.
					bundle.putString("place_details_json", data.toString());
					fragment.setArguments(bundle);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), HomeBaseDetailsActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			else {
				// On a status other than 200, up to three toasts appear: a generic one, then a
				// parse error if the body has no "error" key, then the error text.
				new ToastMessage(getActivity()).show("response bad");
				String error = null;
				try {
					error = data.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastMessage(getActivity()).show(e.toString());
				}
				new ToastMessage(getActivity()).show(error);
			}
		}
	};
}
