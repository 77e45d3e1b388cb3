/*
 * Holds one friend's id, name and follow status as set by the caller. FriendAdapter shows the name
 * and status and sends the id with an invite.
 */
package com.project.islamap.models;

public class FacebookFriend {
	private String id;
	private String name;
	/**
	 * 0 not following, 1 following, 2 not using the app yet.
	 */
	private int status;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}
}
