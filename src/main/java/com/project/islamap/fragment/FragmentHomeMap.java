/*
 * Runs the home screen that shows places either as map markers or as a list, with a second tab for
 * followed places. Typing a keyword and pressing Enter, or opening the follow tab, sends a REST
 * request through AsyncTaskHelper. The shared listener routes each reply by its request id. A
 * reply is parsed into the static data rows, which setUpMap turns into markers and list and
 * following fragments are rebuilt from. Tapping a marker's info window looks up its place id in
 * allMarkers, requests the details and opens HomeBaseDetailsActivity with the JSON.
 */
package com.project.islamap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.fragment.map.FragmentPlaceDetails;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHomeMap extends Fragment implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Each tag is used both as the fragment tag and as the back stack entry name, so
     * popBackStackImmediate can find the same entry that was added.
     */
    public static final String MAP_AREA_TAG = "map_area_tag";
    public static final String MAP_LIST_TAG = "map_list_tag";
    public static final String MAP_DETAIL_TAG = "map_detail_tag";
    public static final String FOLLOWING_TAG = "following_list_tag";

    protected FragmentHomeFollowing fragmentHomeFollowing;
    private FragmentActivity activity;
    protected FragmentHomeList fragmentHomeList;
    protected FragmentPlaceDetails fragmentPlaceDetails;
    protected SupportMapFragment mMapFragment;
    protected GoogleMap mMap;
    protected TextView tabFollow, tabMap;
    protected ImageView mapListChanger;
    protected LinearLayout searchTool;
    protected EditText etSearch;
    protected String query, auth;
    /**
     * Filled anew by every setUpMap call that has data, so it only knows markers from the latest
     * result.
     */
    protected Map<Marker, String> allMarkers;

    /**
     * Each id is passed as the first element of a request and comes back as result.get(0), which
     * is how the listener tells the three replies apart.
     */
    private final String REQUEST_ID_REST_SEARCH = "1";
    private final String REQUEST_ID_REST_PLACE_DETAILS = "2";
    private final String REQUEST_ID_REST_FOLLOW = "3";

    /**
     * isTabMapActive tracks the map/list toggle, and isFollowingActive tracks which tab is
     * selected. onResume, the Enter handler and the search reply read them to pick colors, the
     * request type and whether to refresh the list.
     */
    protected boolean isTabMapActive = true, isFollowingActive = false;

    /**
     * Set only after a search typed in the form, so the "No place found" toast appears for those
     * searches and is then reset by setUpMap.
     */
    private boolean showErrorFromSearchForm = false;

    /**
     * Static, so the rows outlive this fragment instance and are shared by every reader of
     * FragmentHomeMap.data. Each row holds nine strings in the order built by
     * getPlaceDataLocation.
     */
    public static ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.islammap_fragment_home_map, container, false);
        activity = getActivity();
        // Initiate all GUI --------------------------------
        tabMap = (TextView) view.findViewById(R.id.islammap_fragment_home_map_id_map_tab);
        tabFollow = (TextView) view.findViewById(R.id.islammap_fragment_home_map_id_follow_tab);
        mapListChanger = (ImageView) view.findViewById(R.id.islammap_fragment_home_map_id_map_list_changer);
        etSearch = (EditText) view.findViewById(R.id.islammap_fragment_home_map_id_search_et);
        searchTool = (LinearLayout) view.findViewById(R.id.islammap_fragment_home_map_id_search_tools);

        // Listening command ---------------
        tabMap.setOnClickListener(this);
        tabFollow.setOnClickListener(this);
        mapListChanger.setOnClickListener(this);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press sends one request instead of one
                // for the press and one for the release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (etSearch.length() > 0) {
                                query = etSearch.getText().toString();
                                // The same search box serves both tabs. With the follow tab
                                // selected, the query goes to the follow search (type "1"),
                                // otherwise to the plain place search.
                                if (isFollowingActive) {
                                    getPlaceFollow(query);
                                } else {
                                    getPlaceData(query);
                                }
                                showErrorFromSearchForm = true;
                            } else {
                                new ToastMessage(getActivity()).show("Please fill search keyword");
                            }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default Enter handling.
                return false;
            }
        });

        // do all when initiate --------------------
        fragmentHomeList = new FragmentHomeList();
        fragmentPlaceDetails = new FragmentPlaceDetails();
        fragmentHomeFollowing = new FragmentHomeFollowing();

        // A new map fragment is added while this fragment has no map, unless the one found under
        // MAP_AREA_TAG was restored with this fragment (a recreated activity). It goes on the back
        // stack under MAP_AREA_TAG so the map/list toggle can pop back to it.
        mMapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MAP_AREA_TAG);
        if (mMap == null && (mMapFragment == null || savedInstanceState == null)) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.islammap_fragment_home_id_placeholder_ll, mMapFragment, MAP_AREA_TAG);
            ft.addToBackStack(MAP_AREA_TAG);
            ft.commit();
        }

        // retrieve, bundle
        getBundle();

        setUpMapIfNeeded();

        return view;
    }

    /**
     * Reads a place list pushed through the fragment arguments under
     * "push_notification_placelist_json". If parsing fails, json stays null, and
     * getPlaceDataLocation's catch shows the exception text as a toast.
     */
    private void getBundle() {
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("push_notification_placelist_json")) {
                String json_str = b.getString("push_notification_placelist_json");
                JSONObject json = null;
                try {
                    json = new JSONObject(json_str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getPlaceDataLocation(json);
            }
        }
    }

    /**
     * Replaces data with a fresh list before parsing, so earlier results are dropped even if
     * parsing then fails. Rows parsed before an exception remain. Row layout: 0 id, 1 name, 2
     * longitude, 3 latitude, 4 address, 5 the "size_80" picture url, 6 likes, 7 unlikes, 8
     * reviews. Every key must be present, because getString throws on a missing key and the
     * remaining places are skipped.
     */
    private void getPlaceDataLocation(JSONObject jsonobj) {
        data = new ArrayList<ArrayList<String>>();
        try {
            // get data from resource string json =================
            JSONArray place_list = jsonobj.getJSONArray("place_list");
            // read 9 keys of every place in place_list
            for (int i = 0; i < place_list.length(); i++) {
                ArrayList<String> content = new ArrayList<String>();
                // Each array element is read as a string and parsed again as an object.
                JSONObject place_arr = new JSONObject(place_list.getString(i));
                String idPlace = place_arr.getString("place_id");
                String namePlace = place_arr.getString("place_name");
                String lon = place_arr.getString("place_long");
                String lat = place_arr.getString("place_lat");
                String address = place_arr.getString("place_address");
                String urlPicture = place_arr.getString("size_80");
                String placeLike = place_arr.getString("place_like");
                String placeUnlike = place_arr.getString("place_unlike");
                String placeReview = place_arr.getString("place_review");
                content.add(idPlace);
                content.add(namePlace);
                content.add(lon);
                content.add(lat);
                content.add(address);
                content.add(urlPicture);
                content.add(placeLike);
                content.add(placeUnlike);
                content.add(placeReview);
                // add content in temporary array data
                data.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ToastMessage(getActivity()).show(e.toString());
        }
    }

    /**
     * Relies on mMapFragment having been assigned in onCreateView. While getMap returns null, mMap
     * stays null and the next call (onResume or a search reply) tries again. Markers are drawn
     * here only when the map is first obtained.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Adds a marker for every place in {@link #data} and moves the camera so that all of them
     * are visible. Shows a message when a search found no place.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    protected void setUpMap() {
        if (!data.isEmpty()) {
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            String id = "";
            String name = "";
            String strLon = "";
            String strLat = "";
            String address = "";
            double lon = 0;
            double lat = 0;

            // With data built from two places at latitude 1, longitude 2 and latitude 3, longitude
            // 4, the loop adds two markers. The builder then spans from (1, 2) to (3, 4).
            int len = data.size();
            /**
             * allMarkers untuk menampung marker per 1 id place agar nanti bisa direquest place detailnya
             * berdasarkan id tersebut melalui markernya
             */
            allMarkers = new HashMap<Marker, String>();

            for (int i = 0; i < len; i++) {
                ArrayList<String> place = data.get(i);

                id = place.get(0);
                name = place.get(1);
                // Index 2 is longitude and index 3 is latitude, matching the order
                // getPlaceDataLocation stores them in. LatLng takes latitude first, hence
                // LatLng(lat, lon).
                strLon = place.get(2);
                strLat = place.get(3);
                address = place.get(4);

                Log.i("MARKER NAME", name);

                // A value that is not a number throws NumberFormatException out of setUpMap.
                lon = Double.parseDouble(strLon);
                lat = Double.parseDouble(strLat);

                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(name)
                        .snippet(address));

                // called every store marker to allMarkers
                allMarkers.put(marker, id);

                // show place description after click markers
                mMap.setOnInfoWindowClickListener(this);

                // Adjusts the camera such that the specified bounds are centered on screen
                LatLng ll = new LatLng(lat, lon);
                bld.include(ll);

            }
            // build() needs at least one included point, which the data.isEmpty() check
            // guarantees.
            LatLngBounds bounds = bld.build();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            int padding = 50;
            // Passing the screen size in pixels with a 50 pixel padding lets the camera fit the
            // bounds without waiting for the map view to be laid out.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cu);
        } else {
            if (showErrorFromSearchForm) {
                new ToastMessage(getActivity()).show("No place found, try another keyword");
                showErrorFromSearchForm = false;
            }
        }
    }

    /**
     * Expects result as [request id, HTTP status code, JSON body]. Only HTTP 200 replies are
     * routed by id. Any other status shows the body's "error" field.
     */
    private AsyncTaskInterface listener = new AsyncTaskInterface() {
        @Override
        public void onResult(ArrayList<Object> result) {
            String reqId = (String) result.get(0);
            int responseCode = (Integer) result.get(1);
            JSONObject data = (JSONObject) result.get(2);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (reqId.equals(REQUEST_ID_REST_FOLLOW)) {
                    // The follow reply fills data before the following fragment is shown or
                    // rebuilt, so the fragment finds the new rows when its view is created.
                    getPlaceDataLocation(data);

                    boolean fragmentPopped = getFragmentManager().popBackStackImmediate(FOLLOWING_TAG, 0);
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    if (!fragmentPopped) { //fragment not in back stack, create it.
                        ft.replace(R.id.islammap_fragment_home_id_placeholder_ll,
                                fragmentHomeFollowing, FOLLOWING_TAG);
                        ft.addToBackStack(FOLLOWING_TAG);
                    }
                    // Detaching and reattaching in one transaction rebuilds the fragment's view,
                    // so it can show the rows just stored in data even when it was already on
                    // screen.
                    ft.detach(fragmentHomeFollowing);
                    ft.attach(fragmentHomeFollowing);
                    ft.commit();
                } else if (reqId.equals(REQUEST_ID_REST_SEARCH)) {
                    getPlaceDataLocation(data);
                    setUpMapIfNeeded();
                    // Removes markers from the earlier result, so only places in the new data are
                    // drawn by setUpMap.
                    mMap.clear();
                    setUpMap();
                    // In list mode the list fragment is detached and reattached so its view is
                    // rebuilt from the new data. In map mode the markers are enough.
                    if (!isTabMapActive) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.detach(fragmentHomeList);
                        ft.attach(fragmentHomeList);
                        ft.commit();
                    }
                } else if (reqId.equals(REQUEST_ID_REST_PLACE_DETAILS)) {
                    // The details JSON travels as a string extra under "place_details_json" in the
                    // Intent to HomeBaseDetailsActivity.
                    Bundle b = new Bundle();
                    b.putString("place_details_json", data.toString());
                    fragmentPlaceDetails.setArguments(b);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeBaseDetailsActivity.class);
                    intent.putExtras(b);

                    startActivity(intent);
                }
            } else {
                // Up to three toasts can appear: the fixed message, the JSON exception when
                // "error" is missing, and then the error text (null in that case).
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

    /**
     * params and value are parallel arrays, so params[i] is sent with value[i]. The follow search
     * adds type "1" to the same endpoint the plain search uses. The auth key is read from the
     * database on every request.
     */
    private void getPlaceFollow(String query) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        auth = db.getAuthActiveUser();

        String[] reqId = {REQUEST_ID_REST_FOLLOW};
        String[] url = {"https://places.example/api/place/search/json"};
        String[] method = {"GET"};
        String[] params = {"oauth_key", "type", "query"};
        String[] value = {auth, "1", query};
        new AsyncTaskHelper(getActivity(), listener, true).execute(reqId, url, method, params, value);
    }

    /**
     * Same endpoint as getPlaceFollow but without the type parameter. The reply is routed to the
     * search branch that redraws the markers.
     */
    private void getPlaceData(String query) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        auth = db.getAuthActiveUser();

        String[] reqId = {REQUEST_ID_REST_SEARCH};
        String[] url = {"https://places.example/api/place/search/json"};
        String[] method = {"GET"};
        String[] params = {"oauth_key", "query"};
        String[] value = {auth, query};
        new AsyncTaskHelper(getActivity(), listener, true).execute(reqId, url, method, params, value);
    }

    /**
     * Sends the place id taken from a tapped marker. The reply opens the details screen instead of
     * changing data.
     */
    private void getPlaceDetails(String id) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        auth = db.getAuthActiveUser();

        String[] reqId = {REQUEST_ID_REST_PLACE_DETAILS};
        String[] url = {"https://places.example/api/place/detail/json"};
        String[] method = {"GET"};
        String[] params = {"oauth_key", "id"};
        String[] value = {auth, id};
        new AsyncTaskHelper(getActivity(), listener, true).execute(reqId, url, method, params, value);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the tab colors for the selected tab. The map is only looked up again when the
        // map tab is active, so a follow tab resume leaves mMap untouched.
        if (!isFollowingActive) {
            // onResume we set up the map here.
            setUpMapIfNeeded();
            tabMap.setTextColor(getResources().getColor(R.color.green_02a187));
            tabMap.setBackground(getResources().getDrawable(R.drawable.view_tabs_active));
            tabFollow.setBackground(getResources().getDrawable(R.drawable.view_tabs_inactive));
        } else {
            tabFollow.setTextColor(getResources().getColor(R.color.green_02a187));
            tabFollow.setBackground(getResources().getDrawable(R.drawable.view_tabs_active));
            tabMap.setBackground(getResources().getDrawable(R.drawable.view_tabs_inactive));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Yields null for a marker not stored by the latest setUpMap, and that null is then sent
        // as the id parameter.
        String id = allMarkers.get(marker);
        System.out.println("ID MARKER = " + id);
        getPlaceDetails(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toggle flips between the list and the map in the shared placeholder. Each side is
        // reused from the back stack when its entry exists, and otherwise added with its own tag.
        if (id == mapListChanger.getId()) {
            if (isTabMapActive) {
                isTabMapActive = false;
                mapListChanger.setImageDrawable(getResources().getDrawable(R.drawable.img_btn_map));
                // If a list entry exists, popping stops at it, and the list it keeps is shown.
                // Otherwise the list replaces whatever fills the placeholder.
                boolean fragmentPopped = getFragmentManager().popBackStackImmediate(MAP_LIST_TAG, 0);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                if (!fragmentPopped) { //fragment not in back stack, create it.
                    ft.replace(R.id.islammap_fragment_home_id_placeholder_ll,
                            fragmentHomeList, MAP_LIST_TAG);
                    ft.addToBackStack(MAP_LIST_TAG);
                }
                ft.commit();
            } else {
                isTabMapActive = true;
                mapListChanger.setImageDrawable(getResources().getDrawable(R.drawable.img_btn_list));
                // Popping to MAP_AREA_TAG removes the entries added above it, such as the list or
                // following fragment, and brings back the map added in onCreateView.
                boolean fragmentPopped = getFragmentManager().popBackStackImmediate(MAP_AREA_TAG, 0);
                if (!fragmentPopped) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.islammap_fragment_home_id_placeholder_ll, mMapFragment, MAP_AREA_TAG);
                    ft.addToBackStack(MAP_AREA_TAG);
                    ft.commit();
                }
            }
        } else if (id == R.id.islammap_fragment_home_map_id_follow_tab) {
            isFollowingActive = true;
            tabFollow.setTextColor(getResources().getColor(R.color.green_02a187));
            tabMap.setBackground(getResources().getDrawable(R.drawable.view_tabs_inactive));
            tabFollow.setBackground(getResources().getDrawable(R.drawable.view_tabs_active));
            getPlaceFollow("");
        } else if (id == R.id.islammap_fragment_home_map_id_map_tab) {
            isFollowingActive = false;
            tabMap.setTextColor(getResources().getColor(R.color.green_02a187));
            tabFollow.setBackground(getResources().getDrawable(R.drawable.view_tabs_inactive));
            tabMap.setBackground(getResources().getDrawable(R.drawable.view_tabs_active));

            isTabMapActive = true;
            mapListChanger.setImageDrawable(getResources().getDrawable(R.drawable.img_btn_list));
            boolean fragmentPopped = getFragmentManager().popBackStackImmediate(MAP_AREA_TAG, 0);
            if (!fragmentPopped) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.islammap_fragment_home_id_placeholder_ll, mMapFragment, MAP_AREA_TAG);
                ft.addToBackStack(MAP_AREA_TAG);
                ft.commit();
            }
        }
    }

}
