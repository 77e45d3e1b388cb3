/*
 * A plain View that only holds the Place passed to its second constructor and adds no drawing of
 * its own.
 */
package com.project.islamap.widget;

import android.content.Context;
import android.view.View;

import com.project.islamap.models.Place;

public class PlaceView extends View {

	Place place;
	
	public PlaceView(Context context) {
		super(context);
	}
	
	public PlaceView(Context context, Place place)
	{
		this(context);
		this.place = place;
	}

}
