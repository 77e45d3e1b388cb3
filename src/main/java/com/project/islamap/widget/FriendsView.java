/*
 * A ListView subclass that adds no behaviour of its own: both constructors pass only the context
 * to ListView, and drawing is left to ListView's onDraw.
 */
package com.project.islamap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.project.islamap.models.FacebookFriend;

public class FriendsView extends ListView{

	public FriendsView(Context context) {
		super(context);
	}

	public FriendsView(Context context, FacebookFriend friend) {
		super(context);
		new LinearLayout(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
