/*
 * Searches places, either by a keyword typed by the user or by a place id passed in the fragment
 * arguments, and opens the map results screen with the matches. The search runs in
 * SearchPlacesTask, which performs a GET with the user's auth key. On HTTP 200 it fills the static
 * data rows and photo bitmaps, then starts MapSearchResultActivity. The task shares the
 * jsonResponse and restResponseCode fields between its background step and onPostExecute, which
 * shows the server's error on failure. The back key clears the fragment back stack and sends the
 * user to the home screen.
 */
package com.project.islamap.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentsHomeMain extends Fragment {

    protected final String URL = "https://test.example/api/place/search/json";
    /**
     * Written on the background thread and read in onPostExecute after the task finishes.
     */
    protected JSONObject jsonResponse;

    protected Button btnMap;
    protected EditText etSearch;
    protected LinearLayout searchTools;

    protected ProgressDialog dialog;
    protected int restResponseCode;

    /**
     * Null selects a search by place id, and a non-null value selects a keyword search. Once a
     * keyword has been searched, it stays in use for later searches from this fragment.
     */
    protected String query = null;
    
    public static String auth;
    /**
     * Static rows, one per place: index 0 id, 1 name, 2 longitude, 3 latitude, 4 address and 5
     * image file name.
     */
    public static ArrayList<ArrayList<String>> data;
    /**
     * Thumbnails in the same order as data, so photo.get(i) belongs to data.get(i).
     */
    public static ArrayList<Bitmap> photo;
    
    /**
     * Place id used when query is null. It is 0 until set from the arguments.
     */
    protected int idPlace = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.islammap_fragment_home_tab_main, container, false);

        getBundle();
        
        searchTools		= (LinearLayout) v.findViewById(R.id.islammap_fragment_home_main_id_search_tools_ll);
        etSearch		= (EditText) v.findViewById(R.id.islammap_fragment_home_main_id_tools_search_et);

        btnMap			= (Button) v.findViewById(R.id.islammap_fragment_home_main_id_tools_search_btn);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input shows a prompt instead of starting a request.
                if(etSearch.length() > 0){
                    query = etSearch.getText().toString();
                    getPlaceData();
                }else{
                    new ToastMessage(getActivity()).show("Please fill search keyword");
                }
            }
        });
        
        // handle back button
        
        v.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events through the listener
        // below.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                	boolean handled = true;
                
                	// Popping with a null name and the INCLUSIVE flag removes every back-stack
                	// entry. Launching the home intent then moves the user out of the app instead
                	// of returning to earlier fragments.
                	getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                   
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(setIntent);
                    
                    return handled;
                }
                return false;
            }
        });
        
        return v;
    }

    private void getBundle(){
    	Bundle bundle = getArguments();
    	if(bundle != null){
    		// The presence of "notif_id" triggers the lookup, but the id is read from
    		// "notif_id_place", and getInt gives 0 if that key is missing.
    		if(bundle.containsKey("notif_id")){
    			
    			idPlace = bundle.getInt("notif_id_place");
    			
    	    	getPlaceDataWhereIdPlace();
    		}
    	}
    }

    private void getPlaceDataWhereIdPlace(){
        getPlaceData();
    }

    private void getPlaceData(){
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The auth key is kept in a static field so the background task can read it.
        auth = db.getAuthActiveUser();
        new SearchPlacesTask().execute();
    }

    private class SearchPlacesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                RestClient restClient	= new RestClient(URL, getActivity(), true);
                restClient.AddParam("oauth_key", auth);
                
                if(query != null)
                    restClient.AddParam("query", query);
                else
                    restClient.AddParam("place_id", String.valueOf(idPlace));
                
                restClient.Execute(RestClient.RequestMethod.GET);

                // Any exception from here on, including a non-JSON body, a missing key or a failed
                // image download, is caught below. In that case gotoMaps is not reached.
                jsonResponse		= new JSONObject(restClient.getResponse());
                restResponseCode	= restClient.getResponseCode();

                if (restResponseCode == HttpURLConnection.HTTP_OK) {
                    // The lists are only replaced on HTTP 200, so a failed search leaves the
                    // previous results in place.
                    data = new ArrayList<ArrayList<String>>();
                    photo = new ArrayList<Bitmap>();
                    JSONArray jarr = jsonResponse.getJSONArray("place_list");
                    for(int i=0;i<jarr.length();i++){
                        ArrayList<String> temp	= new ArrayList<String>();
                        JSONObject jobj;
                        jobj = new JSONObject(jarr.getString(i));

                        String idString			= jobj.getString("place_id");
                        String nameString		= jobj.getString("place_name");

                        String longitudeString	= jobj.getString("place_long");
                        String latitudeString	= jobj.getString("place_lat");
                        String addressString	= jobj.getString("place_address");
                        String imagesString		= jobj.getString("size_80");

                        temp.add(idString);
                        temp.add(nameString);
                        temp.add(longitudeString);
                        temp.add(latitudeString);
                        temp.add(addressString);
                        temp.add(imagesString);

                        data.add(temp);

                        // Each thumbnail is downloaded and decoded one after another, before the
                        // results screen is started.
                        URL url					= new URL("https://test.example/images/places/" + imagesString);
                        Bitmap bmp				= BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        photo.add(bmp);
                    }
                    gotoMaps();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(dialog.isShowing())
                dialog.dismiss();

            // An error message is shown for any status other than 200. If the body was not parsed
            // or has no "error" field, a null message is passed.
            if (restResponseCode != HttpURLConnection.HTTP_OK) {
                String messageError = null;
                try {
                    if (jsonResponse != null)
                        messageError = jsonResponse.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new ToastMessage(getActivity()).show(messageError);
            }
        }
    }
    
    private void gotoMaps(){
    	// Each row goes under its own key, "place_list_map" plus its index, along with the total
    	// as a string. For example, two places give total "2" and the keys place_list_map0 and
    	// place_list_map1. The receiver needs the total to know how many keys to read.
    	int mlistMapSize = data.size();
    	String mTotalMapList = String.valueOf(mlistMapSize);
        Bundle bundle = new Bundle();
        bundle.putString("place_list_map_total", mTotalMapList);
        
    	for(int i=0;i<mlistMapSize;i++){
            String key = "place_list_map" + String.valueOf(i);
            ArrayList<String> dataBundle = data.get(i);
            bundle.putStringArrayList(key, dataBundle);

    	}
        Intent intent = new Intent();
        intent.setClass(getActivity(), MapSearchResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
