// Stand-in for Simple Facebook's Profile: the signed-in user's email.
package com.sromku.simple.fb.entities;

public class Profile {
	private final String email;

	public Profile(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
