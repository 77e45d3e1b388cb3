/*
 * Lets the user pick a nearby place and copies it into the Place held by the host
 * MapSearchResultActivity before showing FragmentShare3. onCreateView sends a nearby-search
 * request around the GPS position, or around the default coordinates when no location is
 * available. Each request runs through the inner AsyncTask Googleplaces, which takes a URL and a
 * mode and branches on the mode in onPostExecute. PLACE_SEARCH fills venuesList and the list view,
 * and onItemClick indexes into that shared list. PLACE_DETAIL adds address, city, country, website
 * and phone to the Place and then navigates on. The host activity must be a
 * MapSearchResultActivity.
 */
package com.project.islamap.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.project.islamap.common.GPSTracker;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.models.GooglePlace;
import com.project.islamap.models.Place;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches nearby places around the current location with the Google Places
 * API and passes the selected place on to the next share step.
 */
public class FragmentShare2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String PLACES_API_DETAIL = "https://maps.googleapis.com/maps/api/place/details/json";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    /**
     * Request modes passed to Googleplaces as the second string parameter and read back there with
     * Integer.parseInt.
     */
    private static final int PLACE_SEARCH = 0;
    private static final int PLACE_DETAIL = 1;
    private DisplayMetrics screenSize;
    private Activity globalContext = null;
    final String AUTOCOMPLETE_KEY = "YOUR_PLACES_AUTOCOMPLETE_KEY";
    final String GOOGLE_KEY = "YOUR_GOOGLE_PLACES_KEY";

    private ProgressBar progressbar;
    Fragment fragmentShare3;
    /**
     * Fallback coordinates, used only when GPSTracker cannot supply a location.
     */
    String latitude = "40.7463956";
    String longtitude = "-73.9852992";
    int radius = 1000;
    ListView listView = null;
    // All Places
    ArrayList<GooglePlace> venuesList;
    ArrayAdapter<String> myAdapter;
    /**
     * Built from the fields declared above it, so it holds the fallback coordinates until
     * onCreateView rebuilds it.
     */
    String defaultUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + ","
            + longtitude + "&radius=" + radius + "&sensor=true&key=" + GOOGLE_KEY;
    Button btnSearch;
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View retView = inflater.inflate(R.layout.islammap_fragment_share2, container, false);
        screenSize = new DisplayMetrics();
        globalContext = getActivity();

        listView = (ListView) retView.findViewById(R.id.list);
        editText = (EditText) retView.findViewById(R.id.place_search_edit);
        btnSearch = (Button) retView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        fragmentShare3 = new FragmentShare3();
        listView.setOnItemClickListener(this);

        this.progressbar = (ProgressBar) retView.findViewById(R.id.islammap_fragment_share2_progressbar);
        progressbar.setVisibility(View.GONE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);

        final GPSTracker mGPS = new GPSTracker(globalContext);

        if (mGPS.canGetLocation()) {
            mGPS.getLocation();
            latitude = String.valueOf(mGPS.getLatitude());
            longtitude = String.valueOf(mGPS.getLongitude());
        }

        // Rebuilt because the field initializer captured the coordinates once; updating latitude
        // and longtitude alone would not change the URL.
        defaultUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + ","
                + longtitude + "&radius=" + radius + "&sensor=true&key=" + GOOGLE_KEY;

        Googleplaces googleplaces = new Googleplaces();

        googleplaces.execute(new String[] { defaultUrl, String.valueOf(PLACE_SEARCH) });

        // The cast requires the host to be MapSearchResultActivity; any other host throws a
        // ClassCastException here.
        MapSearchResultActivity mapActivity = (MapSearchResultActivity) this.getActivity();
        Place place = mapActivity.getPlace();

        Toast.makeText(mapActivity, place.getImagesString(), Toast.LENGTH_LONG).show();

        return retView;
    }

    @Override
    public void onClick(View v) {
        // The keyword is appended to the same nearby URL, so a search narrows results within the
        // same location and radius. It is URL-encoded so spaces and symbols stay inside the query
        // parameter.
        if (v.getId() == R.id.btn_search) {
            final Googleplaces googleplaces = new Googleplaces();
            googleplaces
                    .execute(new String[] {
                            defaultUrl + "&keyword=" + URLEncoder.encode(editText.getText().toString()),
                            String.valueOf(PLACE_SEARCH) });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * params[0] is the URL and params[1] the mode. The response and the mode are kept in fields
     * rather than in the task's result, and onPostExecute reads them back on the UI thread.
     */
    private class Googleplaces extends AsyncTask<String, Void, String> {

        String temp;
        int api;

        public Googleplaces() {
            this.api = 0;
        }

        @Override
        protected String doInBackground(String... params) {
            temp = makeCall(params[0]);
            api = Integer.parseInt(params[1]);
            return "";
        }

        @Override
        protected void onPreExecute() {
            FragmentShare2.this.progressbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            FragmentShare2.this.progressbar.setVisibility(View.GONE);
            if (this.temp == null) {
                // we have an error to the call
                // we can also stop the progress bar
            } else {
                // A search replaces venuesList, so later item clicks refer to rows from the latest
                // search.
                if(api == PLACE_SEARCH) {
                    // parsing the string to a JSON Object
                    FragmentShare2.this.venuesList = FragmentShare2.parseGoogleParse(temp);

                    final List<String> listTitle = new ArrayList<String>();

                    // Each row shows name, address and distance, and the distance is measured from
                    // the current latitude and longtitude. Row i is built from venuesList entry i,
                    // so a list position maps straight back to its place.
                    for (int i = 0; i < FragmentShare2.this.venuesList.size(); i++) {
                        // make a list of the venues that are loaded in the list.
                        // show the name, the address and the distance
                        listTitle.add(i, FragmentShare2.this.venuesList.get(i).getName()
                                + "\nAddress: " + FragmentShare2.this.venuesList.get(i).getAddress()
                                + "\nDistance:" + FragmentShare2.this.venuesList.get(i)
                                        .getDistance(latitude, longtitude));

                    }
                    FragmentShare2.this.myAdapter = new ArrayAdapter<String>(FragmentShare2.this.globalContext,
                            R.layout.googleplace_info, R.id.list_text, listTitle);
                    FragmentShare2.this.listView.setAdapter(FragmentShare2.this.myAdapter);
                }
                else if (api == PLACE_DETAIL && FragmentShare2.this.isAdded()) {
                    MapSearchResultActivity mapActivity = (MapSearchResultActivity) FragmentShare2.this.getActivity();
                    Place place = mapActivity.getPlace();

                    try {
                        JSONObject jsonObject = new JSONObject(temp);

                        System.out.println("Google Information:" + temp);

                        if(jsonObject.has("result")) {
                            JSONObject item = jsonObject.getJSONObject("result");

                            String addr = item.getString("formatted_address");
                            // City is taken from the second part and country from the last. For
                            // example, "A, B, C, D" gives city " B" and country " D", with the
                            // leading spaces kept because split does not trim. Addresses with two
                            // or fewer parts set only the address.
                            String[] addrComponents = addr.split(",");

                            place.setAddress(addr);
                            if(addrComponents.length > 2) {
                                place.setCity(addrComponents[1]);
                                place.setCountry(addrComponents[addrComponents.length-1]);
                            }

                            if(item.has("website")) {
                                place.setUrl(item.getString("website"));
                            }

                            if(item.has("international_phone_number")) {
                                place.setTelp(item.getString("international_phone_number"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Flag 0 pops the entries above the SHARE3 record but keeps SHARE3 itself. The
                    // return value chooses between replacing the container and adding
                    // fragmentShare3 to it.
                    boolean fragmentPopped = getFragmentManager().popBackStackImmediate("SHARE3", 0);

                    FragmentTransaction fragmentTransaction = FragmentShare2.this.getActivity()
                            .getSupportFragmentManager().beginTransaction();

                    if (!fragmentPopped) {
                        fragmentTransaction.replace(
                                R.id.islammap_home_base_map_list_id_placeholder_ll, fragmentShare3, "SHARE3");
                    } else {
                        fragmentTransaction.add(R.id.islammap_home_base_map_list_id_placeholder_ll,
                                fragmentShare3, "SHARE3");
                    }
                    // Named "SHARE2" so that Back returns to this result list.
                    fragmentTransaction.addToBackStack("SHARE2");
                    fragmentTransaction.commit();
                }
            }

        }

    }

    /**
     * Blocks on the network, so it runs only in doInBackground. A new client is created and shut
     * down on every call. Bytes are read one at a time into a buffer that grows from 20 and are
     * decoded with the platform default charset. On any exception the error is logged and the
     * result is "".
     */
    public static String makeCall(String url) {
        // string buffers the url
        final StringBuffer buffer_string = new StringBuffer(url);
        String replyString = "";
        final HttpClient httpclient = new DefaultHttpClient();
        final HttpGet httpget = new HttpGet(buffer_string.toString());
        try {
            final HttpResponse response = httpclient.execute(httpget);

            // Read the content stream of the response entity
            final InputStream is = response.getEntity().getContent();
            final BufferedInputStream bis = new BufferedInputStream(is);
            final ByteArrayBuffer baf = new ByteArrayBuffer(20);

            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            /* Convert the Bytes read to a String. */
            replyString = new String(baf.toByteArray());

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        System.out.println(replyString);
        // trim the whitespaces
        return replyString.trim();
    }

    /** Parsing the results */
    private static ArrayList<GooglePlace> parseGoogleParse(String response) {
        // Any exception, such as an empty or malformed response, discards the partial results and
        // returns an empty list. Results without a "name" are still added, as blank GooglePlace
        // objects.
        ArrayList<GooglePlace> temp = new ArrayList<GooglePlace>();

        try {

            // make an jsonObject in order to parse the response
            final JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("results")) {

                final JSONArray jsonArray = jsonObject.getJSONArray("results");

                for (int i = 0; i < jsonArray.length(); i++) {

                    final GooglePlace poi = new GooglePlace();

                    if (jsonArray.getJSONObject(i).has("name")) {
                        final JSONObject geometry = jsonArray.getJSONObject(i)
                                .optJSONObject("geometry");

                        if (geometry != null) {

                            final JSONObject obj = geometry.getJSONObject("location");
                            poi.setLatitude(String.valueOf(obj.get("lat")));
                            poi.setLongitude(String.valueOf(obj.get("lng")));
                        }
                        poi.setAddress(jsonArray.getJSONObject(i).optString("vicinity"));
                        poi.setName(jsonArray.getJSONObject(i).optString("name"));
                        poi.setRating(jsonArray.getJSONObject(i).optString("rating", " "));
                        poi.setReference(jsonArray.getJSONObject(i).optString("reference"));

                        if (jsonArray.getJSONObject(i).has("opening_hours")) {
                            if (jsonArray.getJSONObject(i).getJSONObject("opening_hours")
                                    .has("open_now")) {

                                // getString turns the JSON boolean into "true" or "false", which
                                // maps to YES or NO. If opening_hours has no open_now key, openNow
                                // is left unchanged.
                                if (jsonArray.getJSONObject(i).getJSONObject("opening_hours")
                                        .getString("open_now").equals("true")) {
                                    poi.setOpenNow("YES");
                                } else {
                                    poi.setOpenNow("NO");
                                }
                            }
                        } else {
                            poi.setOpenNow("Not Known");
                        }

                        if (jsonArray.getJSONObject(i).has("types")) {
                            final JSONArray typesArray = jsonArray.getJSONObject(i).getJSONArray(
                                    "types");

                            // Each type is prepended to the category. For types ["a","b"] the
                            // result starts with "b, a, " followed by whatever getCategory
                            // returned before the loop.
                            for (int j = 0; j < typesArray.length(); j++) {

                                poi.setCategory(typesArray.getString(j) + ", "
                                        + poi.getCategory());
                            }
                        }
                    }
                    temp.add(poi);
                }
            }
        } catch (final Exception e) {
            // if we have a error then create empty ArrayList
            e.printStackTrace();
            temp = new ArrayList<GooglePlace>();
        }
        return temp;
    }

    /** On listItem click check for detailed information */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        // we use this to find out which venue was selected.
        final GooglePlace googleplace = venuesList.get(position);
        // Run a new process fetching the GooglePlace details in the json
        // format.

        Googleplaces googleplaces = new Googleplaces();
            // The detail request is keyed by the reference stored during parsing. Its
            // onPostExecute runs on the UI thread only after this method returns, so the copies
            // below are already in the Place when the details are added.
            googleplaces
                    .execute(new String[] { PLACES_API_DETAIL  + "?reference="+ googleplace.getReference() +"&key=" + GOOGLE_KEY,
                            String.valueOf(PLACE_DETAIL) });

        MapSearchResultActivity mapActivity = (MapSearchResultActivity) this.getActivity();

        // parseDouble needs the coordinates that parseGoogleParse set from the result's geometry.
        mapActivity.getPlace().setLatitude(Double.parseDouble(googleplace.getLatitude()));
        mapActivity.getPlace().setLongitude(Double.parseDouble(googleplace.getLongitude()));
        mapActivity.getPlace().setAddress(googleplace.getAddress());
        mapActivity.getPlace().setName(googleplace.getName());

        Toast.makeText(globalContext, mapActivity.getPlace().toString(), Toast.LENGTH_LONG).show();
    }
}
