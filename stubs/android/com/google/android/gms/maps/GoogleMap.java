// Stand-in for the maps GoogleMap: keeps the markers, polylines, camera update and info-window
// listener it is given, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate camera;
	private OnInfoWindowClickListener infoWindowListener;

	GoogleMap() {
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	/**
	 * Only stores the update, unlike the maps library, which moves the camera; getCameraPosition
	 * returns this update, not a CameraPosition.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public CameraUpdate getCameraPosition() {
		return camera;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return infoWindowListener;
	}
}
