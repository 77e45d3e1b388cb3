/*
 * Shows a place's photos full size, one at a time, with swiping between them. The bitmaps and the
 * starting index come from the fragment arguments, and the ImageSwitcher shows allPhoto[position].
 * Touches on the switcher are fed to a GestureDetector; a horizontal fling moves position forward
 * or back within the array and slides in the new photo. onDown returns true so the detector keeps
 * getting the events it needs to report a fling.
 */
package com.project.islamap.fragment.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.project.islamap.menu.R;
import com.project.islamap.parameter.BundleKey;

import java.util.Arrays;

public class FragmentPlaceDetailsAllPhoto extends Fragment {
	
	protected Bitmap[] allPhoto;
	protected ImageSwitcher imgSwitcher;
	protected int position;
	protected int bitmapArrayLength;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Fling limits in pixels and pixels per second: at least 120 pixels sideways, at most 250
	 * pixels of vertical drift, and more than 200 pixels per second horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	protected Button btnDone;
	protected float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.islammap_fragment_place_detail_all_photo, container,
				false);
		getBundle();
		imgSwitcher = (ImageSwitcher) view.findViewById(R.id.islammap_fragment_place_details_all_photo_id_img_switcher);
		btnDone = (Button) view.findViewById(R.id.islammap_fragment_place_details_all_photo_id_done_btn);
		gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		// The factory must be set before setImageDrawable, because the switcher builds its image
		// views from it.
		imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView myView = new ImageView(getActivity());
				myView.setScaleType(ImageView.ScaleType.FIT_XY);
				return myView;
			}
		});
		
		imgSwitcher.setOnTouchListener(gestureListener);
		Log.i("POSITION", String.valueOf(position));
		// Needs arguments holding the photos and a position from 0 to length minus 1; without a
		// bundle allPhoto is null and this line throws.
		imgSwitcher.setImageDrawable(new BitmapDrawable(getResources(), allPhoto[position]));
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	private void getBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Parcelable[] photos = bundle.getParcelableArray(new BundleKey().PLACE_DETAILS_ALL_PHOTO);
			// Copies the Parcelable array into a Bitmap array; a non-Bitmap element throws
			// ArrayStoreException, and a missing key makes photos null, which throws here.
			allPhoto = Arrays.copyOf(photos, photos.length, Bitmap[].class);
			bitmapArrayLength = allPhoto.length;
			position = bundle.getInt(new BundleKey().PLACE_DETAIL_ALL_PHOTO_SELECTED_POSITION);
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Check for vertical swipes
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				} else {
					// Right to left swipe

					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

						// Keeps position at most length minus 1; on the last photo the fling does
						// nothing.
						if (position < bitmapArrayLength - 1) {
							position++;
							// The same animation object is used for both the incoming and outgoing
							// image.
							Animation animation = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_right);
							imgSwitcher.setInAnimation(animation);
							imgSwitcher.setOutAnimation(animation);
							imgSwitcher.setImageDrawable(new BitmapDrawable(getResources(), allPhoto[position]));
							Log.i("POSITION", "Left Swipe "+String.valueOf(position));
							imgSwitcher.startAnimation(animation);
						} else {
							return false;
						}
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (position > 0) {
							position--;
							Animation animation = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_left);
							imgSwitcher.setInAnimation(animation);
							imgSwitcher.setOutAnimation(animation);
							imgSwitcher.setImageDrawable(new BitmapDrawable(getResources(), allPhoto[position]));
							Log.i("POSITION", "Right Swipe "+String.valueOf(position));
							imgSwitcher.startAnimation(animation);
						} else {
							return false;
						}

					}
				}
			} catch (Exception e) {
			}
			// Every path ends with false, even after a photo was switched, and any exception in
			// the fling is dropped.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true claims the touch so the detector receives the following move and up
			// events it needs to detect a fling.
			return true;
		}
	}

}
