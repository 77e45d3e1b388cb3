/*
 * Shows a swipeable pager of place photos whose URLs come from the "listPhotos" extra, opened at
 * the index in "startPosition"; the layout's progress bar is handed to the adapter.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.project.islamap.R;
import com.project.islamap.widget.PlaceDetailsGalleryPhotoAdapter;

public class PlaceDetailsGalleryPhotoSliderActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_place_details_gallery_photo_slider);
		ViewPager vPager = (ViewPager) findViewById(R.id.view_pager);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		PlaceDetailsGalleryPhotoAdapter adapter = new PlaceDetailsGalleryPhotoAdapter(PlaceDetailsGalleryPhotoSliderActivity.this, getIntent().getExtras().getStringArrayList("listPhotos"), 2, pb);
		vPager.setAdapter(adapter);
		// When "startPosition" is absent, getInt returns 0 and the first photo is shown.
		vPager.setCurrentItem(getIntent().getExtras().getInt("startPosition"));
	}
	
}
