// Stand-in for the Facebook SDK's Session: the session opened at login (see the SimpleFacebook
// stand-in), holding the access token made then.
package com.facebook;

import android.content.Context;

public class Session {
	private static Session activeSession;
	private final String accessToken;

	public Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		return activeSession;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
