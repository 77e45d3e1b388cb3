/*
 * Holds one notification of id, text and status behind plain accessors with no checks; until set,
 * the ints read 0 and the text is null.
 */
package com.project.islamap.models;

public class Notification {
	private int id;
	private String notification;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getNotification() {
		return notification;
	}

	public int getStatus() {
		return status;
	}
}
