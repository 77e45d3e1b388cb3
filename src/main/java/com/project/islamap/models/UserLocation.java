/*
 * Holds one stored location with its id, date and coordinates, all kept as strings. Only the
 * longitude and latitude strings can be read back.
 */
package com.project.islamap.models;

public class UserLocation {
	private int id;
	private String date;
	private String lon;
	private String lat;

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}
}
