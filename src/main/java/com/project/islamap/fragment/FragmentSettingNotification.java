/*
 * Builds the notification settings screen, which has two switches and a collapsible list of six
 * radius choices, all backed by DatabaseHandler. onCreateView reads the stored running state of
 * the location and prayer-time notification services and sets the switches from it. It then
 * registers the listeners: onCheckedChanged writes each switch change back and shows a toast, and
 * onClick stores the chosen radius id. setViewRadius redraws the radius icons from the stored
 * active id. The order of listRadiusView must match the ids that onClick stores.
 */
package com.project.islamap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;

import java.util.ArrayList;

public class FragmentSettingNotification extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private ImageView iconRadius;
    private ImageView radius01;
    private ImageView radius02;
    private ImageView radius05;
    private ImageView radius1;
    private ImageView radius2;
    private ImageView radius5;
    private LinearLayout listRadius;
    private LinearLayout btnRadius;
    private ArrayList<ImageView> listRadiusView = new ArrayList<ImageView>();

    protected Switch swPlace;
    protected Switch swPrayer;
    private boolean isPlaceServiceRunning;
    private boolean isPrayerServiceRunning;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.islammap_settings_notification, container, false);
        // The title views are looked up in the host activity, not in this fragment's layout, so
        // the activity layout must contain these ids; otherwise findViewById returns null and the
        // next call throws a NullPointerException.
        final LinearLayout titlePlaceholder = (LinearLayout) getActivity().findViewById(R.id.islammap_template_setting_id_title_ll);
        titlePlaceholder.setVisibility(View.VISIBLE);

        final TextView titleTextView = (TextView) getActivity().findViewById(R.id.islammap_template_setting_id_name_tv);
        titleTextView.setText("Notification");

        isPlaceServiceRunning = new DatabaseHandler(getActivity()).isNotificationServiceRunning(DatabaseSpecification.ID_LOCATION_SERVICE);
        isPrayerServiceRunning = new DatabaseHandler(getActivity()).isNotificationServiceRunning(DatabaseSpecification.ID_PRAYER_TIME_SERVICE);
        
        btnRadius = (LinearLayout) view.findViewById(R.id.radius_btn);
        listRadius = (LinearLayout) view.findViewById(R.id.radius_list);
        iconRadius = (ImageView) view.findViewById(R.id.radius_icon_open_close);
        radius01 = (ImageView) view.findViewById(R.id.radius_0_1km);
        radius02 = (ImageView) view.findViewById(R.id.radius_0_2km);
        radius05 = (ImageView) view.findViewById(R.id.radius_0_5km);
        radius1 = (ImageView) view.findViewById(R.id.radius_1km);
        radius2 = (ImageView) view.findViewById(R.id.radius_2km);
        radius5 = (ImageView) view.findViewById(R.id.radius_5km);
        swPlace = (Switch) view.findViewById(R.id.islammap_fragment_setting_notif_id_islammap_place_sw);
        swPrayer = (Switch) view.findViewById(R.id.islammap_fragment_setting_notif_id_prayer_time_sw);
        
        // The switches are set before their listener is registered below, so restoring the stored
        // state does not fire onCheckedChanged, write to the database again or show a toast.
        if(isPlaceServiceRunning) {
            swPlace.setChecked(true);
        }
        else {
            swPlace.setChecked(false);
        }
        
        if(isPrayerServiceRunning) {
            swPrayer.setChecked(true);
        }
        else {
            swPrayer.setChecked(false);
        }
        
        btnRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the list: isShown is false while the list is
                // GONE, so a click makes it visible and swaps the arrow icon, and the next click
                // hides it again.
                if (listRadius.isShown()) {
                    listRadius.setVisibility(View.GONE);
                    iconRadius.setImageResource(R.drawable.icon_place_detail_open);
                } else {
                    listRadius.setVisibility(View.VISIBLE);
                    iconRadius.setImageResource(R.drawable.icon_setting_radius_close);
                }
            }
        });

        radius01.setOnClickListener(this);
        radius02.setOnClickListener(this);
        radius05.setOnClickListener(this);
        radius1.setOnClickListener(this);
        radius2.setOnClickListener(this);
        radius5.setOnClickListener(this);
        
        swPlace.setOnCheckedChangeListener(this);
        swPrayer.setOnCheckedChangeListener(this);

        // onCreateView runs again whenever the fragment's view is recreated, but this list field
        // outlives the view; clearing it keeps exactly six current views, so index i always
        // matches stored radius id i+1.
        listRadiusView.clear();
        listRadiusView.add(radius01);
        listRadiusView.add(radius02);
        listRadiusView.add(radius05);
        listRadiusView.add(radius1);
        listRadiusView.add(radius2);
        listRadiusView.add(radius5);
        
        setViewRadius();
        
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        // One listener serves both switches, so the source is identified by reference; a change on
        // any other button is ignored.
        if(buttonView == swPlace) {
            if(swPlace.isChecked())
            {
                new DatabaseHandler(getActivity()).setNotificationService(DatabaseSpecification.ID_LOCATION_SERVICE, true);
                new ToastMessage(getActivity()).show("Service Location Started");
            }
            else
            {
                new DatabaseHandler(getActivity()).setNotificationService(DatabaseSpecification.ID_LOCATION_SERVICE, false);
                new ToastMessage(getActivity()).show("Service Location Stopped");
            }
        }
        else if(buttonView == swPrayer) {
            if(swPrayer.isChecked())
            {
                new DatabaseHandler(getActivity()).setNotificationService(DatabaseSpecification.ID_PRAYER_TIME_SERVICE, true);
                new ToastMessage(getActivity()).show("Prayer Timer Started");
            }
            else
            {
                new DatabaseHandler(getActivity()).setNotificationService(DatabaseSpecification.ID_PRAYER_TIME_SERVICE, false);
                new ToastMessage(getActivity()).show("Prayer Timer Stopped");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view to the stored radius id in list order, from radius01 → 1 to
        // radius5 → 6. A view that matches none stores nothing, but the icons are still redrawn.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        int viewId = v.getId();

        if (viewId == radius01.getId()) {
            db.setActiveRadius(1);
        } else if (viewId == radius02.getId()) {
            db.setActiveRadius(2);
        } else if (viewId == radius05.getId()) {
            db.setActiveRadius(3);
        } else if (viewId == radius1.getId()) {
            db.setActiveRadius(4);
        } else if (viewId == radius2.getId()) {
            db.setActiveRadius(5);
        } else if (viewId == radius5.getId()) {
            db.setActiveRadius(6);
        }
        
        setViewRadius();
    }

    /**
     * Fills exactly one circle. Position i stands for id i+1, so a stored id of 3 fills the icon
     * at index 2 (radius05) and leaves the other five hollow. A stored id outside 1..6 leaves all
     * six hollow.
     */
    private void setViewRadius()
    {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        int active = db.getActiveRadiusId();

        int len = listRadiusView.size();
        for (int i=0; i < len; i++) {
            int radiusId = i+1;

            if (radiusId == active) {
                listRadiusView.get(i).setImageResource(R.drawable.circle_filled);
            } else {
                listRadiusView.get(i).setImageResource(R.drawable.circle);
            }
        }
    }
}
