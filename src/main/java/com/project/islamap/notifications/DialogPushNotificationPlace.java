/*
 * Shows a popup for a place-list push notification. onCreateView inflates the layout, wires both
 * buttons to onClick and fills the text from the fragment's arguments; the maps button then hands
 * the stored JSON to a newly started MapSearchResultActivity.
 */
package com.project.islamap.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.common.CommonFunction;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.parameter.BundleKey;

public class DialogPushNotificationPlace extends DialogFragment implements OnClickListener{
	/**
	 * Place-list JSON kept from the arguments for the maps button; it stays null when the
	 * arguments lack that key.
	 */
	private String jsonResponse;
	
	protected TextView tvDate, tvContent;
	protected LinearLayout btnClose, btnMaps;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// Window features must be requested before the dialog gets its content, which happens
		// after onCreateView returns, so this call has to come first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.notification_popup_bg);
		getDialog().setCanceledOnTouchOutside(false);
        
        View view =	inflater.inflate(R.layout.islammap_dialog_push_notif_place, null);
        tvDate = (TextView) view.findViewById(R.id.dialog_notif_place_id_date);
        tvContent = (TextView) view.findViewById(R.id.dialog_notif_place_id_content);
        
        btnClose = (LinearLayout) view.findViewById(R.id.dialog_notif_place_id_close_btn);
    	btnMaps = (LinearLayout) view.findViewById(R.id.dialog_notif_place_id_maps_btn);
    	
    	btnClose.setOnClickListener(this);
		btnMaps.setOnClickListener(this);

		// Runs after the text views are found, since it writes into them.
		getBundle();
        return view;
	}
	
	private void getBundle() {
	    Bundle bundle = getArguments();
	    if (bundle != null) {
	    	if(bundle.containsKey(new BundleKey().PUSH_NOTIFICATION_PLACELIST_JSON)) {
	    		jsonResponse = bundle.getString(new BundleKey().PUSH_NOTIFICATION_PLACELIST_JSON);
	    		String message = bundle.getString(new BundleKey().PUSH_NOTIFICATION_PLACELIST_MESSAGE);
	    		
	    		// The time shown is when the dialog is built, not when the push arrived.
	    		tvDate.setText(new CommonFunction().getDate() +"  "+ new CommonFunction().getTimeAmPm());
	    		tvContent.setText(message);
	    	}
	    }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id==btnClose.getId()) {
			dismiss();
		} else if(id==btnMaps.getId()) {
			// Closes the map screen already open before starting a new one with this
			// notification's places.
			MapSearchResultActivity.getInstance().finish();
			Intent i = new Intent();
            i.setClass(getActivity(), MapSearchResultActivity.class);
            i.putExtra(new BundleKey().PUSH_NOTIFICATION_PLACELIST_JSON, jsonResponse);
            startActivity(i);
            dismiss();
		}
	}
}
