// Stand-in for Play services' GoogleCloudMessaging: register() returns a registration id derived
// from this device's ANDROID_ID and the sender ids (a SHA-1 hash in hex).
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		StringBuilder sb = new StringBuilder().append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		for (String id : senderIds) {
			sb.append(',').append(id);
		}
		try {
			byte[] h = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
			return "APA91-" + String.format("%040x", new BigInteger(1, h));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
