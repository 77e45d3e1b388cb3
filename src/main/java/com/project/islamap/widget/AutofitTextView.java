package com.project.islamap.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The autofit TextView of the me.grantland.widget library under the name the layouts use.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
