/*
 * Plots search results as map markers and moves the camera to fit them all. Results come from the
 * static FragmentsHomeMain.data, where each inner list holds, by index, id, name, longitude,
 * latitude, address and photo URL. onCreateView wires the list button to swap in
 * FragmentMapResultList, loads the data, gets the map from a fragment found by id in the activity,
 * and plots markers only if that map is ready. onResume only fetches the map again if it is still
 * null; it does not plot.
 */
package com.project.islamap.fragment.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.project.islamap.fragment.FragmentsHomeMain;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.R;

import java.util.ArrayList;

public class FragmentMapResultArea extends Fragment 
{
	private GoogleMap mMap;
	protected TextView btnList;
	/**
	 * Refers to the same list object as FragmentsHomeMain.data, so changes made there are seen
	 * here.
	 */
	private ArrayList<ArrayList<String>> data;

	@Override
    public void onResume() 
	{
        super.onResume();
        setUpMapIfNeeded();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.islammap_fragment_map_area, container, false);	
		
		btnList = (TextView) view.findViewById(R.id.islammap_fragment_map_area_id_tools_flip_list_btn);
		btnList.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
				Fragment f = new FragmentMapResultList();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Replaces whatever sits in the activity's placeholder; addToBackStack lets the
				// back button bring this map view back.
				ft.replace(R.id.islammap_home_base_map_list_id_placeholder_ll, f);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		
		getDataFromParent();
		setUpMapIfNeeded();	
		// Markers are added only here, so if the map is not ready at creation they are not added
		// by onResume later.
		if (mMap!=null)
		{
			setUpMap();		
		}
		
		return view;
	}
	
	private void getDataFromParent()
	{
		data = FragmentsHomeMain.data;
	}
	
	private void setUpMapIfNeeded() 
	{
        if (mMap == null) 
        {
            mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.islammap_fragment_map_id_maps_area)).getMap();
        }
    }
	
	private void setUpMap()
	{
		// An empty list is skipped, which also avoids LatLngBounds.Builder.build throwing when no
		// point was included.
		if (!(data.isEmpty()))
		{
			LatLngBounds.Builder bld = new LatLngBounds.Builder();
			int len = data.size();
			for (int i=0;i<len;i++)
			{
				ArrayList<String> place = data.get(i);			
				String id = place.get(0);
				String name = place.get(1);
				// Longitude is at index 2 and latitude at 3, while LatLng takes latitude first,
				// hence the swapped order below.
				String strLon = place.get(2);
				String strLat = place.get(3);
				String address = place.get(4);
    	    	String photoUrl = place.get(5);
    	    	
    	    	Log.i("MARKER NAME", name);
    	    	// A non-numeric coordinate string throws NumberFormatException and stops the loop.
    	    	double lon = Double.parseDouble(strLon);
	            double lat = Double.parseDouble(strLat);
	             
	            // Each iteration replaces the previous listener, so one listener serves every
	            // marker; it opens the details activity with no extras.
	            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
	            {
	                @Override
	                public void onInfoWindowClick (Marker marker) 
	                {
	                	Intent intent = new Intent();
	                    intent.setClass(getActivity(), HomeBaseDetailsActivity.class);
	                    startActivity(intent);
	                }
	            } );
	            mMap.addMarker(new MarkerOptions()
	            .position(new LatLng(lat, lon))
	            .title(name)
	            .snippet(address));
	            
	            LatLng ll = new LatLng(lat, lon);
	            bld.include(ll);
			}
			LatLngBounds bounds = bld.build();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
		    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    int height = displaymetrics.heightPixels;
		    int width = displaymetrics.widthPixels;
		    int padding = 50;
			
			// Uses the full screen size with 50 pixels of padding per side; on a 1080 by 1920
			// screen the points fit into a 980 by 1820 area.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
			mMap.animateCamera(cu);
		}
	}
}
