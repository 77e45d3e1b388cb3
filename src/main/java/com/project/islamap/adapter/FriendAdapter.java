/*
 * Builds each friend row in code. getView creates a new horizontal row for the position. The
 * friend's name takes the spare width, followed by a follow-state label or an Invite button. On
 * click, the Invite button walks up the view tree and asks the activity's support FragmentManager
 * for a FragmentsHomeFriends held in an ancestor's container, then calls its sendRequestDialog
 * with the friend's id.
 */
package com.project.islamap.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.fragment.FragmentsHomeFriends;
import com.project.islamap.menu.R;
import com.project.islamap.models.FacebookFriend;

import java.util.ArrayList;

/**
 * One row per Facebook friend: the name and the follow state, or an Invite button for a friend who
 * does not use the app yet.
 */
public class FriendAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private ArrayList<FacebookFriend> data;
	private Resources res;

	public FriendAdapter(FragmentActivity activity, ArrayList<FacebookFriend> data, Resources res) {
		this.activity = activity;
		this.data = data;
		this.res = res;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the list position, so a given friend's id changes if the data list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FacebookFriend friend = data.get(position);

		// convertView is not reused, so a fresh row is built on every call.
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 10, 10, 10);

		TextView name = new TextView(activity);
		name.setText(friend.getName());
		name.setTextSize(16);
		name.setTextColor(res.getColor(R.color.black));
		// A width of 0 with weight 1 lets the name fill whatever width the status label or button
		// leaves.
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Status 2 means the friend does not use the app yet, so the row offers an invite instead
		// of a follow state.
		if (friend.getStatus() == 2) {
			Button invite = new Button(activity);
			invite.setText("Invite");
			// A focusable button inside a ListView row takes the focus from the row, so the row's
			// own item clicks would stop working.
			invite.setFocusable(false);
			invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// the friends fragment is the one held in a container above this row
					for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
						// Each ancestor's id is tried as a fragment container id. The first
						// ancestor that holds a FragmentsHomeFriends wins, and if none matches,
						// the click does nothing.
						Fragment f = activity.getSupportFragmentManager().findFragmentById(((View) p).getId());
						if (f instanceof FragmentsHomeFriends) {
							((FragmentsHomeFriends) f).sendRequestDialog(friend.getId());
							return;
						}
					}
				}
			});
			row.addView(invite);
		} else {
			TextView status = new TextView(activity);
			// Any status other than 0 or 2 shows "Following".
			status.setText(friend.getStatus() == 0 ? "Not Following" : "Following");
			status.setTextColor(res.getColor(R.color.black));
			row.addView(status);
		}
		return row;
	}
}
