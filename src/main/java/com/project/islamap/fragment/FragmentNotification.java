/*
 * Builds a list of notification rows from the fragment's arguments. When a row other than a
 * prayer-time row is tapped, it fetches that notification's detail from the server and shows it in
 * a dialog. onCreateView measures the screen and finds the list container before getBundle sends
 * each bundled notification to showPrayTimeNotification or showEventNotification. Both of those
 * call addNotification, which builds one row and appends it. The tap's AsyncTaskHelper result
 * returns through listener, which sends success to showNotificationDetail and failure to
 * showNotificationError. The detail HTML is written by write to a single file in app storage and
 * loaded into a WebView by showWebViewDialog.
 */
package com.project.islamap.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.notifications.TypeNotificationEvent;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.widget.RoundedCornerImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends Fragment{
	
	/**
	 * Container that every row is appended to; it is assigned in onCreateView, so addNotification
	 * only works after that has run.
	 */
	protected LinearLayout list;
	/**
	 * Filled in onCreateView; addNotification reads widthPixels to size each row's picture frame.
	 */
	private DisplayMetrics screenSize;
	/**
	 * Tag sent with every detail request; listener.onResult compares against it to recognise the
	 * response.
	 */
	private final String REQUEST_ID_NOTIFICATION = "0";
	private final String URL_NOTIFICATION = "https://api.app.example/api/notification/json";
	/**
	 * The three weights 2, 2 and 5 split a row's width between the picture, badge and text columns
	 * and add up to 9, the divisor used in addNotification.
	 */
	private final int WEIGHT_PICTURE = 2;
	private final int WEIGHT_ICON = 2;
	private final int WEIGHT_DETAIL = 5;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.islammap_fragment_notification , container, false);	
		screenSize = new DisplayMetrics();
		// Measured before getBundle runs, because the rows it builds need the screen width.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);
	
		list = (LinearLayout) rootView.findViewById(R.id.islammap_fragment_notification_id_list_ll);		
     
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
		ImageLoader.getInstance().init(config);
		
		// Called last among the setup steps, since addNotification reads both list and screenSize.
		getBundle();
		
		
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .build();
		mAdView.loadAd(adRequest);
		
		return rootView;
	}
	
	
	/** GET BUNDLE **/
	private void getBundle(){
		// [V] START OF BUNDLE
		Bundle extras = getArguments();
		if(extras!=null){
			
		
		// The keys are tested one after another without else, so a bundle carrying several keys
		// adds a row for each.
		if(extras.containsKey("push_notification_prayertime")){
			showPrayTimeNotification(extras);		
		
		}if(extras.containsKey("push_notification_event")){
			showEventNotification(extras);
		
		}if(extras.containsKey("push_notification_from_home_page")){
			
			int typeNotifPray = Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_PRAY_TIME);
			int typeNotifEvent = Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_EVENT);
			
			// The two lists run in parallel: entry i of listTypeNotif gives the type of bundle i.
			// The loop follows listTypeNotif's size, so listBundle must be at least as long. Types
			// other than prayer and event are skipped.
			ArrayList<Bundle> listBundle = extras.getParcelableArrayList("listBundle");
			ArrayList<Integer> listTypeNotif = extras.getIntegerArrayList("listTypeNotif");
			
			Bundle b;
			int type;
			for(int i=0;i<listTypeNotif.size();i++){
				b = listBundle.get(i);
				type = listTypeNotif.get(i);
				
				// The type constants are strings, so they are parsed once above and compared as
				// ints here.
				if(type == typeNotifPray){
					showPrayTimeNotification(b);
				}else if(type == typeNotifEvent){
					showEventNotification(b);
				}
			}
		
		}	
		
	  }
		// [^] END OF BUNDLE
	}

	
	
	/** PUSH NOTIFICATION **/
	
	@SuppressLint("SimpleDateFormat")
	private void showEventNotification(Bundle extras){
		String icon="https://api.app.example/images/places/YEPRCMY86094/YEPRCMY86094_80.jpg";
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The timestamp shown is when the row is built, not when the notification was sent.
        String date = format.format(new Date());
        
		String title = null;
		String message = extras.getString("push_notification_event_message");
		String eventid = extras.getString("push_notification_event_id");
		String typeNotif = extras.getString("push_notification_event");
		
		
		// eventid must be a numeric string; parseInt throws NumberFormatException on anything
		// else, including null.
		Integer idNotifDetail = Integer.parseInt(eventid);
		
		// Codes 1 to 4 each get a title. Any other code leaves title null, and the bold heading
		// line then shows no text.
		if(typeNotif.equalsIgnoreCase("1")){
			title = "Confirmation";
		}else if(typeNotif.equalsIgnoreCase("2")){
			title = "Event";
		}else if(typeNotif.equalsIgnoreCase("4")){
			title = "News";
		}else if(typeNotif.equalsIgnoreCase("3")){
			title = "Coupon";
		}
		
		// typeNotif is parsed again as an int, and that value picks the row's picture, badge and
		// tap behaviour.
		addNotification(icon, message, title, date, Integer.valueOf(typeNotif),idNotifDetail);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void showPrayTimeNotification(Bundle extras){
		String icon="https://api.app.example/images/places/YEPRCMY86094/YEPRCMY86094_80.jpg";
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = format.format(new Date());
		
		String message = extras.getString("push_notification_prayertime_message");
		String description = "Islammap Prayer Time";
		int typeNotif = Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_PRAY_TIME);
		
		// The detail id is null because prayer rows only toast their message when tapped and never
		// fetch detail.
		addNotification(icon, message, description, date, typeNotif,null);
		
	}
	
	/** ADD NOTIFICATION TO THE PAGE **/
	private void addNotification(String pictureUrl, final String message, String event, String datetime,final int typeNotif, final Integer idNotifDetail){
		
		

		// A row is a horizontal layout with three weighted columns: a picture frame, a small
		// badge, and a stack of title, message and date.
		LinearLayout notif = new LinearLayout(getActivity());
		notif.setOrientation(LinearLayout.HORIZONTAL);
		notif.setBackground(getResources().getDrawable(R.drawable.view_list));
		
		LinearLayout layoutPicture = new LinearLayout(getActivity());
		layoutPicture.setOrientation(LinearLayout.VERTICAL);
		layoutPicture.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,WEIGHT_PICTURE));
		layoutPicture.setGravity(Gravity.CENTER);
		
		
		int n = 9;
		int getHeightFromWidth=0;
		
		// The frame height equals the picture column's share of the screen width, e.g. 1080 px
		// wide gives 1080*2/9 = 240 px; integer division drops any remainder.
		getHeightFromWidth = (screenSize.widthPixels*WEIGHT_PICTURE)/n;
		RelativeLayout framePic = new RelativeLayout(getActivity());
		framePic.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeightFromWidth));
		framePic.setGravity(Gravity.CENTER);
		
		RoundedCornerImageView iv = new RoundedCornerImageView (getActivity());;
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// The picture is chosen by type; a type matching none of the constants leaves the image
		// empty.
		if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_PRAY_TIME)){
			iv.setImageResource(R.drawable.icon_azan);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_EVENT)){
			iv.setImageResource(R.drawable.icon_event);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_DEVICE_CONFIRMATION)){
			iv.setImageResource(R.drawable.icon_confirmation);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_NEWS)){
			iv.setImageResource(R.drawable.icon_news);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_COUPON)){
			iv.setImageResource(R.drawable.icon_coupon);
		}
		
		
		
		ProgressBar anim = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
		anim.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		anim.setVisibility(View.GONE);
		
		
		LinearLayout layoutIcon = new LinearLayout(getActivity());
		layoutIcon.setOrientation(LinearLayout.VERTICAL);
		layoutIcon.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, WEIGHT_ICON));

		layoutIcon.setGravity(Gravity.CENTER);
		TextView icon = new TextView(getActivity());
		// The badge size of 50 by 50 is in raw pixels, not dp.
		icon.setLayoutParams(new ViewGroup.LayoutParams(50,50));
	
		// Event and news rows reuse the prayer badge; only confirmation and coupon have their own.
		if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_PRAY_TIME)){
			icon.setBackgroundResource(R.drawable.icon_notif_pray);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_EVENT)){
			icon.setBackgroundResource(R.drawable.icon_notif_pray);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_DEVICE_CONFIRMATION)){
			icon.setBackgroundResource(R.drawable.icon_notif_joined);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_NEWS)){
			icon.setBackgroundResource(R.drawable.icon_notif_pray);
		}else if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_COUPON)){
			icon.setBackgroundResource(R.drawable.icon_notif_coupon);
		}
		
		
		LinearLayout detail = new LinearLayout(getActivity());
		detail.setOrientation(LinearLayout.VERTICAL);
		detail.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, WEIGHT_DETAIL));
		
		TextView tvEvent = new TextView(getActivity());
		tvEvent.setText(event);
		tvEvent.setTypeface(null, Typeface.BOLD); 
	
		TextView tvMessage = new TextView(getActivity());
		tvMessage.setText(message);
		
		TextView tvDate = new TextView(getActivity());
		tvDate.setText(datetime);
		
		
		notif.setPadding(10,10,10,10);

		framePic.addView(iv);
		framePic.addView(anim);
		layoutPicture.addView(framePic);
		layoutIcon.addView(icon);
		detail.addView(tvEvent);
		detail.addView(tvMessage);
		detail.addView(tvDate);
		
		notif.addView(layoutPicture);
		notif.addView(layoutIcon);
		notif.addView(detail);
		
		// The listener captures typeNotif, message and idNotifDetail. Prayer rows toast the
		// message, and every other type requests the detail for that id.
		notif.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				if(typeNotif==Integer.parseInt(TypeNotificationEvent.NOTIF_EVENT_PRAY_TIME)){
					new ToastMessage(getActivity()).show(message);
				}else{
					System.out.println(idNotifDetail);
					
					
					DatabaseHandler db = new DatabaseHandler(getActivity());
					
					String requestId[] = {REQUEST_ID_NOTIFICATION};
					String url[] = {URL_NOTIFICATION};
					String method[] = {"GET"};
					String param[] = {"id","oauth_key"};
					// The id is sent as text, and the oauth_key is read from the local database
					// for the active user; param and value are paired by index.
					String value[] = {String.valueOf(idNotifDetail),db.getAuthActiveUser()};
					
					
					AsyncTaskHelper task = new AsyncTaskHelper(getActivity(), listener,true);
					// The five arrays go in this fixed order: request id, url, method, parameter
					// names, values. This is the shape task.execute receives.
					String[][] params = {requestId,url,method,param,value};
					task.execute(params);
					
				}
				
			}
		});
		
		
		
		// Rows are appended in call order, so a multi-notification bundle displays in its list
		// order.
		list.addView(notif);
	}
	

	
	 /** ASYNCTASKHELPER LISTENER **/
	private AsyncTaskInterface listener = new AsyncTaskInterface(){
		
		// result holds the request id at index 0, the HTTP code at 1 and the parsed JSON body at
		// 2. Responses with other ids are ignored, and any exception while handling is printed and
		// dropped.
		@Override
		public void onResult(ArrayList<Object> result) {
			String requestId = (String)result.get(0);
			int responseCode = (Integer)result.get(1);
			JSONObject jsonResult = (JSONObject)result.get(2);
			boolean isNotification = requestId.equals(REQUEST_ID_NOTIFICATION);
			
			try{
			if(isNotification){
				if(responseCode == HttpURLConnection.HTTP_OK){
					showNotificationDetail(jsonResult);
					
				}else{
					showNotificationError(jsonResult,responseCode);
				}
				
			}
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/** HANDLING RESPONSE **/
	private void showNotificationDetail(JSONObject json){
		String message=null;String title=null;
		
		// message is read before title, so a body lacking only title still shows the message, with
		// a null title.
		try {
			message = json.getString("message");
			title = json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		showWebViewDialog(message,title);
		
	}
	/** HANDLING ERROR CODE / RESPONSE CODE **/
	
	private void showNotificationError(JSONObject json,int response){
		
		// [V] ERROR WITH MESSAGE FROM SERVER
		
		if(json.has("error")){
	
			try{
				new ToastMessage(getActivity()).show(json.getString("error")); 
			}catch(JSONException e){
				
				e.printStackTrace();
			}
		
		}else{
			// Used only when the server sent no error text, e.g. a 404 shows "Response code =
			// 404".
			new ToastMessage(getActivity()).show("Response code = "+response); 
		}
   		
	}
	
	
	/** WEBVIEW DIALOG **/
	
	private void showWebViewDialog(String html,String title){
		
		// The HTML is written to a file and the WebView loads it by path rather than from a
		// string.
		String path = write(html);
		System.out.println(path);
		
		 AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		 alert.setTitle(title);
		 WebView wv = new WebView(getActivity());
		 wv.loadUrl("file:///"+path);  
         alert.setView(wv);
         alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int id) {
                 dialog.dismiss();
         }
         });
         alert.show();
	}
	
	
	/**
	 * Always uses the same file name, so each detail opened overwrites the previous one; an
	 * existing file is deleted first.
	 */
	private String write(String message){
		String path="";

		 File file = new File(getActivity().getFilesDir(), "islamap_notification"+".html");
		 if(file.exists()){
			 file.delete();
		 }
		 
		 PrintWriter out = null;
		 try {
		     out = new PrintWriter(file);
		     out.print(message);
		 }catch (FileNotFoundException e)   
		 {
		     e.printStackTrace();
		 }finally 
		 {
		     out.close();
		 }
		
		 // The absolute path is returned whether or not the write succeeded.
		 path = file.getAbsolutePath();

		
		
		
		return path;
	}
	
}
