/*
 * Shows a driving route from the user's stored location to a destination passed in the fragment
 * arguments. onCreateView reads the destination and place name, finds or adds a SupportMapFragment
 * under a fixed tag, then tries to set up the map; onResume tries again, because the map may not
 * be ready at creation. Setup happens only once the map exists and the database holds a user
 * location. drawDirection then centres the camera on the start and sends an asynchronous
 * directions request, whose listener draws the route.
 */
package com.project.islamap.fragment.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.parameter.BundleKey;
import com.project.islamap.service.GoogleDirection;

import org.w3c.dom.Document;

public class FragmentMapGetDirection extends Fragment 
{
	protected SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	/**
	 * The same tag is used to look up the map fragment, to register it and to name its back stack
	 * entry.
	 */
	private final String CLASS_FRAGMENT_MAP = "google_map_class";
    private GoogleDirection gd;
    /**
     * Both coordinates stay 0.0 when the fragment has no arguments bundle.
     */
    protected double destinationLat;	
    protected double destinationLon;	
    private TextView tvPlaceName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.islammap_fragment_map_direction, container, false);
		tvPlaceName = (TextView) view.findViewById(R.id.islammap_fragment_map_direction_id_placename_tv);
		// Must run after tvPlaceName is found, since it sets that text, and before
		// setUpMapIfNeeded, which reads the destination coordinates.
		getBundle();
		mMapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CLASS_FRAGMENT_MAP);
		// A new map fragment is added under that tag and put on the back stack only when none
		// is found (a recreated activity gets its map back).
		if (mMapFragment==null)	
		{
			mMapFragment = SupportMapFragment.newInstance();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		      fragmentTransaction.add(R.id.islammap_fragment_map_direction_id_placeholder, mMapFragment, CLASS_FRAGMENT_MAP);
		      fragmentTransaction.addToBackStack(CLASS_FRAGMENT_MAP);
		      fragmentTransaction.commit();
		}
		// A just-committed fragment may not have its map yet, so getMap can return null here; the
		// call in onResume covers that case.
		setUpMapIfNeeded();	
		
		return view;
	}

	private void getBundle()
	{
		Bundle bundle = getArguments();
		if (bundle!=null)
		{
			destinationLat = bundle.getDouble(new BundleKey().PLACE_LOCATION_LAT);
			destinationLon = bundle.getDouble(new BundleKey().PLACE_LOCATION_LON);
			String placeName = bundle.getString(new BundleKey().PLACE_NAME);
			tvPlaceName.setText(placeName);
		}
	}
	
	@Override
    public void onResume() 
	{
        super.onResume();
        setUpMapIfNeeded();
    }
	
	private void setUpMapIfNeeded() 
	{
        // Once mMap is set, later calls do nothing, so if no user location is stored at that
        // moment, no route is drawn by later calls either.
        if (mMap == null) 
        {
            mMap = mMapFragment.getMap();
            if (mMap != null) 
            {            	
            	DatabaseHandler db = new DatabaseHandler(getActivity());	      
            	if (db.isUserLocationAvailable())
            	{
	            	double userLon = db.getUserLocationLongitude();
			        double userLat = db.getUserLocationLatitude();	
					drawDirection(userLat, userLon, destinationLat, destinationLon);
            	} 
            }
        }
    }
	
	private void drawDirection(double userLat, double userLon, double destinationLat, double destinationLon)
	{			
		final LatLng start = new LatLng(userLat, userLon);
		final LatLng end = new LatLng(destinationLat, destinationLon);
		
		// Zoom level 15 centred on the user's position; the route is added later when the response
		// arrives.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 15));				

		gd = new GoogleDirection(getActivity().getApplicationContext());
	    gd.setOnDirectionResponseListener
		(
				new GoogleDirection.OnDirectionResponseListener() 
		        {				
					@Override
					public void onResponse(String status, Document drDocument, GoogleDirection gdThis) 
					{
						// A "ZERO_RESULTS" status shows a toast, but animateDirection is still
						// called with that document.
						if (status.equals("ZERO_RESULTS"))	
						{
							new ToastMessage(getActivity()).show("Place location cannot reached by driving, it's too far");
						}
						// Draws the parsed route as a polyline 3 pixels wide; the other arguments
						// are flags defined by GoogleDirection.
						gdThis.animateDirection(mMap, gdThis.getDirection(drDocument), 3, true, 
							      true, true, true, null, false, true, new PolylineOptions().width(3));
					}
				}
		);
	    
		// Returns before any result arrives; drawing happens in the listener above.
		gd.request(start, end, "driving");
	}

}
