// Stand-in for the Facebook SDK's WebDialog (requests dialog): show() completes at once on the main
// thread with a new request id, or with a cancel when the params name no recipient ("to").
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	private final Bundle params;
	private final OnCompleteListener listener;

	WebDialog(Bundle params, OnCompleteListener listener) {
		this.params = params;
		this.listener = listener;
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (params.getString("to") == null) {
					listener.onComplete(null, new FacebookOperationCanceledException("no recipient"));
				} else {
					Bundle values = new Bundle();
					values.putString("request", UUID.randomUUID().toString());
					listener.onComplete(values, null);
				}
			}
		});
	}

	public static class RequestsDialogBuilder {
		private final Bundle params;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.params = params;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(params, listener);
		}
	}
}
