package com.project.islamap.models;

public class DiffNotification {
	private int id;
	/**
	 * The notified place ids joined by commas.
	 */
	private String array;

	public void setId(int id) {
		this.id = id;
	}

	public void setArray(String array) {
		this.array = array;
	}

	public String getArray() {
		return array;
	}
}
