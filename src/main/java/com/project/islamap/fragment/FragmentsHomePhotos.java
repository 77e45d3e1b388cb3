/*
 * Reads the static photo list of FragmentsHomeMain only when the view is created, so it shows that
 * list as it is at that moment. When the list is null or empty, the empty-text view stays visible.
 * Otherwise the empty-text view is hidden and one ImageView per bitmap is appended in list order.
 */
package com.project.islamap.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.project.islamap.menu.R;

/**
 * Shows the photos of the last search made in FragmentsHomeMain, one under the other.
 */
public class FragmentsHomePhotos extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.islammap_fragment_home_photos, container, false);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.islammap_fragment_home_photos_id_list_ll);

		if (FragmentsHomeMain.photo != null && !FragmentsHomeMain.photo.isEmpty()) {
			view.findViewById(R.id.islammap_fragment_home_photos_id_empty_tv).setVisibility(View.GONE);
			for (Bitmap bitmap : FragmentsHomeMain.photo) {
				ImageView iv = new ImageView(getActivity());
				// adjustViewBounds makes each ImageView take its bitmap's aspect ratio instead of
				// a fixed box.
				iv.setAdjustViewBounds(true);
				iv.setImageBitmap(bitmap);
				list.addView(iv);
			}
		}
		return view;
	}
}
