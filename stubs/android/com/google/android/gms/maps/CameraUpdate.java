// Stand-in for the maps CameraUpdate: keeps the bounds or target it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
	private final LatLngBounds bounds;
	private final LatLng target;

	CameraUpdate(LatLngBounds bounds, LatLng target) {
		this.bounds = bounds;
		this.target = target;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public LatLng getTarget() {
		return target;
	}
}
