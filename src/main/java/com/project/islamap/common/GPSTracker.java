/*
 * Reads only a cached fix and never requests updates. The constructor calls getLocation once,
 * which tries GPS and then the network provider. It stores the coordinates and whether any fix was
 * found. The getters return those stored values until getLocation is called again, and the
 * coordinates stay at 0.0 if no fix has ever been found.
 */
package com.project.islamap.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location, from GPS or else from the network provider.
 */
public class GPSTracker {

	private Context context;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// When a later call finds no fix, the flag turns false but latitude and longitude keep the
		// values from the last successful call.
		canGetLocation = location != null;
		if (canGetLocation) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
