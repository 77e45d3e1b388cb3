/*
 * Provides a home screen with four tab buttons that swap fragments into one placeholder. Each tab
 * is a LinearLayout wired to this activity's onClick, which builds the fragment for the clicked
 * id, recolours the tabs and replaces the placeholder content in a back-stacked transaction. On
 * first creation the home fragment is added with the launching intent's extras as its arguments.
 */
package com.project.islamap;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.project.islamap.fragment.FragmentsHomeFriends;
import com.project.islamap.fragment.FragmentsHomeMain;
import com.project.islamap.fragment.FragmentsHomePhotos;
import com.project.islamap.fragment.FragmentsHomeSettings;
import com.project.islamap.menu.R;

public class UserHomeActivity extends FragmentActivity implements OnClickListener{
	
	private LinearLayout btnTabHome, btnTabPhoto, btnTabFriend, btnTabSetting;
	
	@SuppressLint("Recycle")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_user_home);

        
        btnTabHome = (LinearLayout)findViewById(R.id.home_id_home_tab_button);
        btnTabPhoto = (LinearLayout)findViewById(R.id.home_id_photo_tab_button);
        btnTabFriend = (LinearLayout)findViewById(R.id.home_id_friend_tab_button);
        btnTabSetting = (LinearLayout)findViewById(R.id.home_id_setting_tab_button);
        
        btnTabHome.setOnClickListener(this);
        btnTabPhoto.setOnClickListener(this);
        btnTabFriend.setOnClickListener(this);
        btnTabSetting.setOnClickListener(this);
        
        // Shows the home fragment and highlights the home tab, so the first screen matches the red
        // tab. A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
            initFragment();
        activeTabOnCreate();
        
	}
	
	private void initFragment(){
		Fragment fm = new FragmentsHomeMain();
		// The home fragment receives the extras of the intent that started this activity.
		fm.setArguments(getIntent().getExtras());
		// Uses add rather than replace because the placeholder is empty on first launch.
		getSupportFragmentManager().beginTransaction().add(R.id.home_id_placeholder_ll, fm).commit();
	}
	
	private void activeTabOnCreate(){
		btnTabHome.setBackgroundColor(Color.RED);
		btnTabPhoto.setBackgroundColor(Color.LTGRAY);
		btnTabFriend.setBackgroundColor(Color.LTGRAY);
		btnTabSetting.setBackgroundColor(Color.LTGRAY);
	}
	
	@Override
	public void onClick(View view) {
		
		Fragment fm = null;
		
		int id = view.getId();
		// Each click creates a new fragment instance for the tab whose view id matches.
		if (id == R.id.home_id_home_tab_button) {
			fm = new FragmentsHomeMain();
		} else if (id == R.id.home_id_photo_tab_button) {
			fm = new FragmentsHomePhotos();
		} else if (id == R.id.home_id_friend_tab_button) {
			fm = new FragmentsHomeFriends();
		} else if (id == R.id.home_id_setting_tab_button) {
			fm = new FragmentsHomeSettings();
		}
		
		activeTab(view.getId());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_id_placeholder_ll, fm);
        // Pressing back pops this transaction and restores the previous fragment; tab colours
        // change only in onClick.
        ft.addToBackStack(null);
        ft.commit();
	}
	
	private void activeTab(int buttonId){
		
		// Ids are read from the tab fields, so only the tab whose id equals the clicked view's id
		// turns red and the other three turn light grey.
		int listTabs[] = {
			btnTabHome.getId(),
			btnTabPhoto.getId(),
			btnTabFriend.getId(),
			btnTabSetting.getId()
		};
		
		for(int i=0; i<listTabs.length; i++){
			if (listTabs[i] == buttonId){
				tabsOn(listTabs[i]);
			}else{
				tabsOff(listTabs[i]);
			}
		}
		
	}
	
	/**
	 * Looks the tab up again by id instead of using the field, which gives the same view.
	 */
	private void tabsOff(int id){
		LinearLayout btn;
		btn = (LinearLayout)findViewById(id);
		btn.setBackgroundColor(Color.LTGRAY);
	}
	private void tabsOn(int id){
		LinearLayout btn;
		btn = (LinearLayout)findViewById(id);
		btn.setBackgroundColor(Color.RED);
        
	}

}
