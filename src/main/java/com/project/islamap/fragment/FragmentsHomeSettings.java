/*
 * Settings tab with two rows, My Profile and Push Notification, each opening its matching settings
 * activity.
 */
package com.project.islamap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.project.islamap.menu.R;
import com.project.islamap.menu.settings.SettingMyProfileActivity;
import com.project.islamap.menu.settings.SettingNotificationActivity;

public class FragmentsHomeSettings extends Fragment implements View.OnClickListener {

    private LinearLayout btnMyProfile;
    private LinearLayout btnPushNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.islammap_fragment_main_settings, container, false);

        btnMyProfile		= (LinearLayout) v.findViewById(R.id.home_tab_settings_id_myprofile_btn);
        btnPushNotification	= (LinearLayout) v.findViewById(R.id.home_tab_settings_id_pushnotification_btn);

        btnMyProfile.setOnClickListener(this);
        btnPushNotification.setOnClickListener(this);
        
        return v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        // Both rows share this fragment as their click listener, so the clicked view's id picks
        // the activity to open.
        switch (v.getId()) {
            case R.id.home_tab_settings_id_pushnotification_btn:
                intent.setClass(getActivity(), SettingNotificationActivity.class);
                break;
            case R.id.home_tab_settings_id_myprofile_btn:
                intent.setClass(getActivity(), SettingMyProfileActivity.class);
                break;
            default:
                break;
        }

        // Reached after any click. For the two known ids, the intent targets the chosen settings
        // activity.
        startActivity(intent);
    }
}
