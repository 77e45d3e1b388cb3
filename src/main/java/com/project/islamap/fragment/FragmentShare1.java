/*
 * Both buttons share onClick. The pick button opens the system content picker with multiple
 * selection, and each result is appended to paths, which tvFiles shows one per line. The other
 * button refuses to continue while paths is empty. Content URIs are turned into file paths by
 * querying the MediaStore DATA column, while file URIs already carry their path.
 */
package com.project.islamap.fragment;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;

import java.util.ArrayList;

/**
 * First share step: picks the photos of the new place, stores their local paths in the Place of
 * MapSearchResultActivity and moves on to FragmentShare2.
 */
public class FragmentShare1 extends Fragment implements View.OnClickListener {
	/**
	 * The request code lets onActivityResult ignore results that belong to other requests.
	 */
	private static final int REQCODE_PICK = 1;

	/**
	 * The list lives as long as the fragment instance, so a rebuilt view shows earlier picks.
	 * Picking again appends, so a photo chosen twice appears twice.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private TextView tvFiles;
	private View btnPick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.islammap_fragment_share1, container, false);
		tvFiles = (TextView) view.findViewById(R.id.islammap_fragment_share1_id_files_tv);
		btnPick = view.findViewById(R.id.islammap_fragment_share1_id_pick_btn);
		btnPick.setOnClickListener(this);
		view.findViewById(R.id.islammap_fragment_share1_id_next_btn).setOnClickListener(this);
		// Refills the list when the view is rebuilt, for example on returning from FragmentShare2
		// through the back stack.
		tvFiles.setText(TextUtils.join("\n", paths));
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the pick and next buttons are registered with this listener, so any view other than
		// btnPick is treated as the next button.
		if (v == btnPick) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			// The result comes back to this fragment's onActivityResult because the fragment, not
			// the activity, starts the request.
			startActivityForResult(intent, REQCODE_PICK);
		} else if (paths.isEmpty()) {
			new ToastMessage(getActivity()).show("Please pick at least one photo");
		} else {
			((MapSearchResultActivity) getActivity()).getPlace().setImages(paths.toArray(new String[paths.size()]));
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.islammap_home_base_map_list_id_placeholder_ll, new FragmentShare2(), "SHARE2");
			// The back-stack entry makes Back return to this step with the picked paths still
			// listed.
			transaction.addToBackStack("SHARE2");
			transaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQCODE_PICK || data == null) {
			return;
		}
		// A multiple selection arrives as ClipData, while a single pick may arrive only through
		// getData.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				paths.add(getPath(clip.getItemAt(i).getUri()));
			}
		} else if (data.getData() != null) {
			paths.add(getPath(data.getData()));
		}
		tvFiles.setText(TextUtils.join("\n", paths));
	}

	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Takes the first column of the first row as the path, which assumes the provider returns
		// a row with the DATA column for this URI.
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}
}
