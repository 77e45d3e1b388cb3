/*
 * Shows the places held in FragmentHomeMap.data as rows, each with a lazily loaded picture on the
 * left and the name, address and like, review and unlike counts on the right. Tapping a row sends
 * a GET request through AsyncTaskHelper with the active user's auth key and the place id. The
 * answer reaches the listener built in the constructor. On HTTP 200 for the place-details request
 * id, the JSON body goes to HomeBaseDetailsActivity; any other status shows toasts. onCreateView
 * must fill screenSize, listPlaceHolder and the ImageLoader configuration before rows are built,
 * because row building reads all three.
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

public class FragmentHomeList extends Fragment {
	/**
	 * Created once in the constructor and passed to every details request, so all responses share
	 * the same handling in onResult.
	 */
	private AsyncTaskInterface listener;
	/**
	 * Sent as the first element of each request and read back as result.get(0), so onResult can
	 * tell which request answered.
	 */
	private final String REQUEST_ID_REST_PLACE_DETAILS="2";
	private DisplayMetrics screenSize;
	/**
	 * The weights 1 and 3 split each row's width, giving the picture column a quarter and the
	 * details column three quarters.
	 */
	private final float weightPic=1;
	private final float weightDetail=3;
	/**
	 * Each inner list is one place, with fields read by position in addViewListPlace.
	 */
	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	protected LinearLayout listPlaceHolder;
	public FragmentHomeList(){
		listener=new AsyncTaskInterface() {
        	@Override
             public void onResult(ArrayList<Object> result) {
        
               // The result holds the request id at index 0, the HTTP status at 1 and the parsed
               // JSON body at 2. The casts throw ClassCastException if the elements have other
               // types.
               String reqId=(String) result.get(0);
               int responseCode=(Integer) result.get(1);
               JSONObject data=(JSONObject) result.get(2);
             
               if(responseCode==HttpURLConnection.HTTP_OK){
               	if(reqId.equals(REQUEST_ID_REST_PLACE_DETAILS)){
             		FragmentPlaceDetails fragment=new FragmentPlaceDetails();
             		Bundle bundle=new Bundle();
             		bundle.putString("place_details_json", data.toString());
             		fragment.setArguments(bundle);
             		Intent intent=new Intent();
             		intent.setClass(getActivity(), HomeBaseDetailsActivity.class);
             		// The activity receives the whole response JSON as a string under the key
             		// "place_details_json".
             		intent.putExtras(bundle);
             		startActivity(intent);
             		}
               }else{
             	  new ToastMessage(getActivity()).show("response bad");
             	  String error=null;
             	  // If the body has no "error" key, getString throws, error stays null, and that
             	  // null is what the last toast gets.
             	  try {
					  error=data.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastMessage(getActivity()).show(e.toString());
					
				}
             	  
             	  new ToastMessage(getActivity()).show(error);
               }
             }
           };
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing false leaves attaching the returned view to the fragment manager.
        View view=inflater.inflate(R.layout.islammap_fragment_home_list, container,false);
        screenSize=new DisplayMetrics();
	    // Stores the display's pixel size, which addViewListPlace uses to size each picture frame.
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        listPlaceHolder=(LinearLayout) view.findViewById(R.id.islammap_fragment_home_list_id_placeholder_ll);
        
        // Takes FragmentHomeMap's list object itself, not a copy, so rows reflect whatever it
        // holds at this moment.
        data=FragmentHomeMap.data;

	  
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
	    		getActivity())
	    .build();
	    ImageLoader.getInstance().init(config); 
	    
        // Rows are built synchronously here; an empty list leaves the placeholder with no rows.
        addViewListPlace(data);
        return view;
    }
    
   
    
    private void addViewListPlace(ArrayList<ArrayList<String>> data) {
    	// Each inner list must have at least nine elements, or the reads at indexes up to 8 throw
    	// IndexOutOfBoundsException.
    	for(int i=0;i<data.size();i++){
    		
    		
    		ArrayList<String> content=data.get(i);
    		//0 id	//1 name	//4 address //5 pic file //6 total_like //7 total_unlike //8 total_review
    		final String id=content.get(0).toString();
    		String name=content.get(1).toString();
    		String address=content.get(4).toString();
    		// The stored picture file name is appended to the fixed images base URL.
    		String picUrl="https://test.placesapp.example/images/places/"+content.get(5).toString();
    		String like=content.get(6).toString();
    		String unlike=content.get(7).toString();
    		String review=content.get(8).toString();
    		
    		//:::::-----design
    		//-holder per row--------------
    		LinearLayout row=new LinearLayout(getActivity());
    		row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(lp);
			row.setBackground(getResources().getDrawable(R.drawable.view_list));
			// A tap anywhere on the row starts the details request for this place's id.
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getPlaceDetails(id);
				}
			});
			
    		//---pic holder
    		LinearLayout columnPic=new LinearLayout(getActivity());
    		columnPic.setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with a weight lets the row share its width by the 1:3 weights instead
			// of by content.
			LinearLayout.LayoutParams lpPic=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,weightPic);
			columnPic.setLayoutParams(lpPic);
    		
			///set pic,loading and default pic--------
			int widthPic=(int) (screenSize.widthPixels*weightPic);
			int heightPic=widthPic/4;
			//set view pic
			final  RelativeLayout framePic=new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams lpFramePlace=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heightPic);
			framePic.setLayoutParams(lpFramePlace);
			// Centres the small progress bar inside the frame.
			framePic.setGravity(Gravity.CENTER);

			//put pic to view +--------------------------
			final RoundedCornerImageView iv=new RoundedCornerImageView(getActivity());
			ViewGroup.LayoutParams lpPlace=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lpPlace);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
            //progress view when load pic 
			final ProgressBar anim=new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
            ViewGroup.LayoutParams progressPlaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            anim.setLayoutParams(progressPlaceParams);
            // Stays hidden until onLoadingStarted makes it visible.
            anim.setVisibility(View.GONE);
           
 
            //-----****set listener for loading pic----------
            ImageLoader.getInstance().displayImage(picUrl, iv, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// While loading, the frame shows the places icon as its background, the image
					// view is hidden and the spinner is visible.
					framePic.setBackground(getResources().getDrawable(R.drawable.places_icon));
				    iv.setVisibility(View.GONE);
				    anim.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// Only onLoadingComplete makes the image view visible again, so after a
					// failure the frame keeps showing the places icon.
					anim.setVisibility(View.GONE);
					// some failures (e.g. decoding) carry no cause
					new ToastMessage(iv.getContext()).show(arg2.getCause()!=null ? arg2.getCause().toString() : String.valueOf(arg2.getType()));
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Clears the icon so that only the loaded picture shows in the frame.
					framePic.setBackground(null);
				    anim.setVisibility(View.GONE);
				    iv.setVisibility(View.VISIBLE);
				    
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					anim.setVisibility(View.GONE);
					// The toast shows the image URI whose load was cancelled.
					new ToastMessage(iv.getContext()).show(arg0);
				}
			});
			
            
			///-----Detail holder
    		LinearLayout columnDetail=new LinearLayout(getActivity());
    		columnDetail.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 3 gives this column three quarters of the row.
			LinearLayout.LayoutParams lpDetail=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,weightDetail);
			columnDetail.setLayoutParams(lpDetail);
			
			//name place view
			TextView namePlace=new TextView(getActivity());
			namePlace.setText(name);
			namePlace.setTextSize(18f);
			namePlace.setTextColor(getResources().getColor(R.color.black));
			
			//address place view
			TextView addressPlace=new TextView(getActivity());
			addressPlace.setText(address);
			addressPlace.setTextSize(12f);
			addressPlace.setTextColor(getResources().getColor(R.color.black));
			
			
			LinearLayout rowLikeDislike=new LinearLayout(getActivity());
			rowLikeDislike.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView ivLike=new TextView(getActivity());
			ivLike.setBackgroundResource(R.drawable.icon_map_list_like);
			TextView tvLike=new TextView(getActivity());
			tvLike.setText(like);
			TextView ivReview=new TextView(getActivity());
			ivReview.setBackgroundResource(R.drawable.icon_map_list_fav);
			TextView tvReview=new TextView(getActivity());
			tvReview.setText(review);
			TextView ivDislike=new TextView(getActivity());
			ivDislike.setBackgroundResource(R.drawable.icon_map_list_unlike);
			TextView tvDislike=new TextView(getActivity());
			tvDislike.setText(unlike);
			
			
			
    		//-----------add view
    		columnDetail.setPadding(10, 0, 10, 0);
    		row.setPadding(10, 10, 10, 10);
    		
    		//pic in framepic
    		framePic.addView(iv);
            //progress in framepic
    		framePic.addView(anim);
    		//framepic in column
    		columnPic.addView(framePic);
    		
    		// Each icon view comes before its count, in the order like, review, unlike.
    		rowLikeDislike.addView(ivLike);
    		rowLikeDislike.addView(tvLike);
    		rowLikeDislike.addView(ivReview);
    		rowLikeDislike.addView(tvReview);
    		rowLikeDislike.addView(ivDislike);
    		rowLikeDislike.addView(tvDislike);
    		
    		
    		//name and address in column
    		columnDetail.addView(namePlace);
    		columnDetail.addView(addressPlace);
    		columnDetail.addView(rowLikeDislike);
    		
    		//pic and column detail in row
    		row.addView(columnPic);
    		// columnPic is added first, so the picture sits on the left of the row.
    		row.addView(columnDetail);
    		
    		//add row to holder
    		listPlaceHolder.addView(row);
    		
    	}
    	
    }

	private void getPlaceDetails(String id) {
		// Reads the stored auth key of the active user, which is sent as oauth_key.
		final DatabaseHandler db=new DatabaseHandler(getActivity());
		String auth=db.getAuthActiveUser();
		String[] reqId={REQUEST_ID_REST_PLACE_DETAILS};
		String[] url={"https://test.placesapp.example/api/place/detail/json"};
		String[] method={"GET"};
		String[] parameterKey={"oauth_key","id"};
		String[] parameterValue={auth,id};
		// The request is packed as rows: request id, URL, method, parameter keys, parameter
		// values. Keys and values pair up by index.
		String[][] param={reqId,url,method,parameterKey,parameterValue};
		// Runs asynchronously, and the response comes back through listener.onResult.
		new AsyncTaskHelper(getActivity(), listener, true).execute(param);	
	}


    

      
}
