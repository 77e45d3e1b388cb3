package com.project.islamap.models;

public class Notification {
	private int id;
	private String notification;
	private int status;

	/**
	 * setVia and getVia write and read id, while setAuth and getAuth write and read the
	 * notification text.
	 */
	public void setVia(int via) {
		this.id = via;
	}

	public void setAuth(String auth) {
		this.notification = auth;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVia() {
		return id;
	}

	public String getAuth() {
		return notification;
	}

	public int getStatus() {
		return status;
	}
}
