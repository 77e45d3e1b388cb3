package com.project.islamap.widget;

import android.widget.TextView;

/**
 * Hands on to the me.grantland.widget library's AutofitHelper.
 */
public class AutofitHelper {

	public static me.grantland.widget.AutofitHelper create(TextView view) {
		return me.grantland.widget.AutofitHelper.create(view);
	}
}
