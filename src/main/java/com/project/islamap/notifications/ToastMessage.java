/*
 * Shows a message as a long-duration Toast using the Context given at construction.
 */
package com.project.islamap.notifications;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {
	private Context context;

	public ToastMessage(Context context) {
		this.context = context;
	}
	
	public void show(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
