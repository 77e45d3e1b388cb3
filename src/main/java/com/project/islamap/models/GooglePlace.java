/*
 * Plain holder for one place result, with every value kept as a string. Only getDistance does any
 * work, parsing the coordinates at the moment it is called.
 */
package com.project.islamap.models;

import java.util.Locale;

/**
 * One result of a Google Places nearby search. The coordinates stay null when the result has no
 * geometry.
 */
public class GooglePlace {
	private String latitude;
	private String longitude;
	private String address;
	private String name;
	private String rating;
	private String reference;
	private String openNow;
	/**
	 * Starts as "" rather than null, so getCategory returns an empty string until setCategory is
	 * called.
	 */
	private String category = "";

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setOpenNow(String openNow) {
		this.openNow = openNow;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getReference() {
		return reference;
	}

	public String getCategory() {
		return category;
	}

	//great-circle (haversine) distance in km from the given point to this place
	public String getDistance(String lat, String lon) {
		// A place without coordinates yields "" instead of a distance. A non-numeric coordinate
		// string on either side makes parseDouble throw NumberFormatException.
		if (latitude == null || longitude == null) {
			return "";
		}
		double lat1 = Math.toRadians(Double.parseDouble(lat));
		double lat2 = Math.toRadians(Double.parseDouble(latitude));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(Double.parseDouble(longitude) - Double.parseDouble(lon));
		// Haversine term: sin² of half the latitude difference plus the product of the two
		// latitude cosines times sin² of half the longitude difference.
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		// Example: two points one degree of latitude apart on the same meridian give dLat =
		// 0.017453 rad, a = 7.615e-5, and 6371 × 2 × asin(0.0087265) ≈ 111.195, shown as "111.19
		// km". Locale.US keeps the decimal point as a dot.
		return String.format(Locale.US, "%.2f km", 6371 * 2 * Math.asin(Math.sqrt(a)));
	}
}
