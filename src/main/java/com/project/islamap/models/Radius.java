/*
 * Holds an id, a radius kept as text, and a status behind plain accessors with no checks; until
 * set, the ints read 0 and the radius is null.
 */
package com.project.islamap.models;

public class Radius {
	private int id;
	private String radius;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getRadius() {
		return radius;
	}

	public int getStatus() {
		return status;
	}
}
