/*
 * Holds one login record of via, auth and status behind plain accessors with no checks; until set,
 * the ints read 0 and auth is null.
 */
package com.project.islamap.models;

public class Login {
	private int via;
	private String auth;
	private int status;

	public void setVia(int via) {
		this.via = via;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVia() {
		return via;
	}

	public String getAuth() {
		return auth;
	}

	public int getStatus() {
		return status;
	}
}
