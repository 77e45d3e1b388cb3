// Stand-in for the ads AdView: a plain FrameLayout; loadAd loads nothing and shows a small "Ad"
// label so its place is visible.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView label = new TextView(getContext());
		label.setText("Ad");
		addView(label);
	}
}
