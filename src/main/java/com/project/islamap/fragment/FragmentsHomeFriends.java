/*
 * Shows the signed-in user's Facebook friends and lets the user send a Facebook app invite to one
 * of them. When the view is created, the active user's login record is checked. Only a Facebook
 * login fetches the friend list, through an AsyncTaskHelper POST whose result comes back to the
 * shared listener. The listener turns the JSON "friends" array into FacebookFriend objects in
 * listFacebookFriends and hands them to a FriendAdapter on the list view. sendRequestDialog works
 * on its own, using the active Facebook session.
 */
package com.project.islamap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.islamap.adapter.FriendAdapter;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.R;
import com.project.islamap.models.FacebookFriend;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentsHomeFriends extends Fragment {
	ListView listview;
	LinearLayout listFriendsLayout;
	private DisplayMetrics screenSize;
	private final float weightPic = 1.0f, weightDetail = 3.0f;
	String nextpage;

	FriendAdapter adapter;
	Session session;
	ArrayList<FacebookFriend> listFacebookFriends;

	/**
	 * Tag sent with the friend request and checked again in the listener, so one listener can tell
	 * which request a result belongs to.
	 */
	private String REQUEST_ID_GET_FRIENDS = "GET_FRIENDS";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.islammap_fragment_home_tab_friends, container, false);

		listview = (ListView) v.findViewById(R.id.list_friend_view);

		// layout configuration based on screen size
		screenSize = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Nothing, not used
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing, not used
			} // end onScroll
		});

		// Sets up the process-wide ImageLoader singleton with a default configuration built from
		// the hosting activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
		ImageLoader.getInstance().init(config);
		
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String active_user = db.selectActiveUser();
		// The active user record is a pipe-delimited string, and its first field holds the login
		// type. The bracket class makes "|" a literal character rather than regex alternation.
		String[] pars = active_user.split("[|]");
		String via = pars[0].toString();
		// the last character of the login type tells the login source; 1 is Facebook
		int userLoginId = Integer.parseInt(via.substring(via.length()-1));

		// A new empty list is made on every view creation, so friends parsed by the listener never
		// add onto those from an earlier view.
		listFacebookFriends = new ArrayList<FacebookFriend>();
		if(userLoginId == DatabaseSpecification.LOGIN_VIA_FB)
		{
			// Prefers the session already open in memory, and falls back to restoring one from the
			// SDK's token cache.
			session = Session.getActiveSession();
			if (session == null) {
			    session = Session.openActiveSessionFromCache(getActivity());
			}
			getFriends();
		}else{
			Toast.makeText(getActivity(), "You have to login using facebook to view this page", Toast.LENGTH_SHORT).show();
		}

		return v;
	} // end onCreateView

	private void getFriends()
	{
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();

		// AsyncTaskHelper takes parallel arrays, where index 0 of each array describes one
		// request: its id, URL, HTTP method, parameter names and parameter values.
		String[] ID = { REQUEST_ID_GET_FRIENDS };
		String[] url = {"https://test.example/api/user/listfriend/json"};
		String[] requestType = { "POST"};
		String[] params = {"oauth_key"};
		String[] values = {auth};

		new AsyncTaskHelper(getActivity(), listener, true).execute(ID, url, requestType,
				params, values);
	}

	private AsyncTaskInterface listener = new AsyncTaskInterface() {
		@Override
		public void onResult(ArrayList<Object> arg) {

			// The result list is positional: index 0 is the request id, index 1 the HTTP status
			// and index 2 the parsed JSON body.
			String responseId = (String) arg.get(0);
			int serverResponseCode = (Integer) arg.get(1);
			JSONObject jsonRes = (JSONObject) arg.get(2);

			if (serverResponseCode == HttpURLConnection.HTTP_OK) {
				try {
					if(responseId.equals(REQUEST_ID_GET_FRIENDS))
					{
						// getString throws if a friend lacks "id", "name" or "status". The catch
						// below then ends parsing, and the adapter is not set for that response.
						JSONArray jArrayFriend = jsonRes.getJSONArray("friends");
						for (int i=0; i< jArrayFriend.length(); i++){
							JSONObject friend = jArrayFriend.getJSONObject(i);
							FacebookFriend fbfriend=new FacebookFriend();

							fbfriend.setId(jArrayFriend.getJSONObject(i).getString("id"));
							fbfriend.setName(jArrayFriend.getJSONObject(i).getString("name"));

							String statusFriend=friend.getString("status");
							// Maps the status text to a code. "Not Following" in any letter case
							// gives 0, any other non-empty text gives 1, and an empty string gives
							// 2.
							if ((statusFriend!=null)&&(!statusFriend.equals(""))){
								if (statusFriend.equalsIgnoreCase("Not Following")){
									fbfriend.setStatus(0);
								}else{
									fbfriend.setStatus(1);
								}
							}else{
								fbfriend.setStatus(2);
							}

							listFacebookFriends.add(fbfriend);
							System.out.println("Friend information :ID="+friend.getString("id")+","+"name:"+friend.getString("name"));
						}

						adapter=new FriendAdapter(getActivity(),listFacebookFriends,getResources());
						listview.setAdapter(adapter);
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else {
				// On any status other than 200 the user sees a generic toast, then the server's
				// "error" field, or the JSON exception text if that field is missing.
				new ToastMessage(getActivity()).show("response bad");

				String error = null;
				try {

					error = jsonRes.getString("error");
					
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastMessage(getActivity()).show(e.toString());
				}
				new ToastMessage(getActivity()).show(error);
			}

		}
	};

	
	/**
	 * Opens the Facebook requests dialog aimed at a single user id. It uses the SDK's current
	 * active session, not the session field.
	 */
	public void sendRequestDialog(String userId) {
	    Bundle params = new Bundle();
	    params.putString("title", "Invite Friend");
	    params.putString("message", "has invite you to try islamap");
	    params.putString("to", userId);

	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(getActivity(),
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    // The SDK reports a user cancel as FacebookOperationCanceledException, and
	                    // any other error is shown as a network error.
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Toast.makeText(getActivity(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                            Toast.makeText(getActivity(), 
	                                "Network Error", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    } else {
	                        // With no error, a sent request carries a "request" id. A missing id
	                        // means the dialog was closed without sending, so it is reported as
	                        // cancelled.
	                        final String requestId = values.getString("request");
	                        if (requestId != null) {
	                            Toast.makeText(getActivity(), 
	                                "Request sent",  
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                            Toast.makeText(getActivity(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    }   
	                }

	            })
	            .build();
	    requestsDialog.show();
	}
}
