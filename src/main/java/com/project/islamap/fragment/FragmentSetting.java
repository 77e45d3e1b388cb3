/*
 * Runs the settings screen's three buttons: one opens notification settings in the host's
 * placeholder, one logs out after confirmation, and one fetches the user's profile to open the
 * profile screen. onClick works out which button was pressed by comparing the clicked view's id
 * with each button's id. The profile request goes through AsyncTaskHelper, and listener parses the
 * reply into a UserInfo that is passed to MyProfileActivity. Logout stops three services, clears
 * the active user in the database, finishes this activity and the map search activity, then starts
 * the login screen.
 */
package com.project.islamap.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.MainLoginActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.MyProfileActivity;
import com.project.islamap.menu.R;
import com.project.islamap.models.UserInfo;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.service.LocationService;
import com.project.islamap.service.PrayTimeService;
import com.project.islamap.service.UserLocationService;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSetting extends Fragment implements OnClickListener{
	
	protected LinearLayout btnNotif,btnLogout,btnMyProfile;
	protected LinearLayout placeholder;

	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.islammap_fragment_main_settings , container, false);	
		
		
		
		// Looked up in the host activity's views, not rootView, so the host layout must contain
		// it; its id is the container for the replace below.
		placeholder = (LinearLayout) getActivity().findViewById(R.id.islammap_template_setting_id_placeholder_ll);
				
		
		btnNotif = (LinearLayout) rootView.findViewById(R.id.home_tab_settings_id_pushnotification_btn);
		btnLogout = (LinearLayout) rootView.findViewById(R.id.home_tab_settings_id_logout_btn);
		btnMyProfile = (LinearLayout) rootView.findViewById(R.id.home_tab_settings_id_myprofile_btn);
			
		
		btnNotif.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnMyProfile.setOnClickListener(this);
		
		return rootView;
    } 
	
	
	@Override
	public void onClick(View v) {
		
		int id= v.getId();		
		FragmentTransaction fragmentTransaction;
		FragmentManager fragmentManager;
				
		// Dispatch relies on the three buttons having distinct ids.
		if(id == btnNotif.getId()){
			 // The host's back button is hidden while the notification settings screen is shown.
			 getActivity().findViewById(R.id.islammap_template_setting_id_back_btn).setVisibility(View.INVISIBLE);
			 
			 FragmentSettingNotification f = new FragmentSettingNotification();
			 fragmentManager = getActivity().getSupportFragmentManager();
			 fragmentTransaction = fragmentManager.beginTransaction();
			
			 // The fragment is tagged and pushed to the back stack under "1", so pressing back
			 // pops it and brings this screen back.
			 fragmentTransaction.replace(placeholder.getId(), f, "1");
			 fragmentTransaction.addToBackStack("1");
			 fragmentTransaction.commit();
			
		}else if(id == btnLogout.getId()){
			showLogoutDialog();
		}else if(id == btnMyProfile.getId()){
			getUserDetail();			
		}
		
	
		
	}
	
	/** ASYNCTASKINTERFACE **/
	private String REQUEST_USER_DETAILS = "user_details";
	/**
	 * result holds the request id at index 0, the HTTP code at 1 and the JSON body at 2. On
	 * success only REQUEST_USER_DETAILS is handled.
	 */
	private AsyncTaskInterface listener = new AsyncTaskInterface(){
		
		@Override
		public void onResult(ArrayList<Object> result) {
			String requestId = (String)result.get(0);
			int responseCode = (Integer)result.get(1);
			JSONObject jsonResult = (JSONObject)result.get(2);
			
			// On a non-OK code with no "error" key, the JSONException text is toasted instead of
			// the error.
			if(responseCode == HttpURLConnection.HTTP_OK){
				
				if(requestId.equals(REQUEST_USER_DETAILS)){
					
					System.out.println(jsonResult.toString());
					
					UserInfo myprofile = UserInfo.parseJSON(jsonResult);
	
					
					final Bundle bundle = new Bundle();
					// The parsed profile reaches MyProfileActivity as a Serializable extra under
					// the key "userinfo".
					bundle.putSerializable("userinfo", myprofile );
					
					Intent myprofileIntent = new Intent();
					myprofileIntent.setClass(getActivity(), MyProfileActivity.class);
					myprofileIntent.putExtras(bundle);
					startActivity(myprofileIntent);					

				}
				
			}else{
				// A failure shows two toasts in turn: a generic one, then the server's error text.
				new ToastMessage(getActivity()).show("response bad");
				
				String error = null;
				try {
					error = jsonResult.getString("error");
					new ToastMessage(getActivity()).show(error);
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastMessage(getActivity()).show(e.toString());
				}
			}			
			
		}
	};


	private void getUserDetail(){
		String requestId[] = {REQUEST_USER_DETAILS};
		String method[] = {"GET"};
		String url[] = {"https://api.app.example/api/user/json"};
		String parameters[] = {"oauth_key"};
		
		
		DatabaseHandler db = new DatabaseHandler(getActivity());
		
		// The key is read and the database closed before the request starts; only the string is
		// carried into the task.
		String oauthKeyVal = db.getAuthActiveUser();
		db.close();
		
		String values[] = {oauthKeyVal};
		
		AsyncTaskHelper task = new AsyncTaskHelper(getActivity(), listener,true);
		// Same five-array order as the other requests: request id, url, method, parameter names,
		// values.
		String[][] params = {requestId,url,method,parameters,values};
		task.execute(params);
	}
	
	
	
	private void showLogoutDialog() {
	   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	
	 // set title
	alertDialogBuilder.setTitle("Logout Islamap");
	
	// set dialog message
	alertDialogBuilder
		.setMessage("Are you sure want to logout ?")
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			// The order is: stop the services, clear the active user, finish both activities, open
			// login.
			public void onClick(DialogInterface dialog,int id) {
				
				
				// [V] -- STOP ALL SERVICE --
				Intent userLocationServiceIntent = new Intent();
				userLocationServiceIntent.setClass(getActivity(), UserLocationService.class);
				getActivity().stopService(userLocationServiceIntent);	////--- USER LOCATION SERVICE		
				
				Intent locationServiceIntent = new Intent();
				locationServiceIntent.setClass(getActivity(), LocationService.class);
				getActivity().stopService(locationServiceIntent);	//// --- LOCATION SERVICE
				
				Intent prayTimeServiceIntent = new Intent();
				prayTimeServiceIntent.setClass(getActivity(), PrayTimeService.class);
				getActivity().stopService(prayTimeServiceIntent);	////--- PRAY TIME SERVICE
				
				
				 // [V] -- CLEAR USER ACTIVE DATABASE	
				
				DatabaseHandler db = new DatabaseHandler(getActivity());
				// Clears the active user, so the next launch has no oauth key.
				db.logout();
				
									
				 // [V] -- END CLEAR USER ACTIVE DATABASE
				
				
				// [V] - RETURN TO LOGIN PAGE -----
				
				//--- close this activity
				getActivity().finish();
				
				//--- close activity behind this activity
				MapSearchResultActivity.getInstance().finish();
				
				//--- return to login page
				Intent mainIntent = new Intent();
				// getActivity still returns the host here, because finish only schedules its
				// closing.
				mainIntent.setClass(getActivity(), MainLoginActivity.class);
		    	startActivity(mainIntent);
				
		    	// [^] - RETURN TO LOGIN PAGE -----
			}
		  })
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Since the dialog is not cancelable, choosing No is the only way to close it
				// without logging out.
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
	}
	
	
}
