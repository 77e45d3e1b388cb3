/*
 * Stores a service notification's id, service name and status. Only the status has a getter.
 */
package com.project.islamap.models;

public class ServiceNotification {
	private int id;
	private String service;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
