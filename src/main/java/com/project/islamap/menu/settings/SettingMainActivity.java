/*
 * Shows the settings screen: onCreate loads a template layout with a back button and, on a first
 * start only, puts a FragmentSetting into the placeholder and onto the back stack. onBackPressed
 * lets the fragment manager pop first, then reads the remaining depth to either restore the back
 * button or close the screen. Tapping the back button always closes it.
 */
package com.project.islamap.menu.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.project.islamap.fragment.FragmentSetting;
import com.project.islamap.menu.R;

public class SettingMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Used both as the fragment tag and as the back-stack entry name.
	 */
	public final static String FRAGMENT_SETTING_LIST = "0";
	public final static String FRAGMENT_SETTING_NOTIFICATION = "1";
	
	protected LinearLayout btnBack;
	protected LinearLayout titleLayout;
	private LinearLayout btnPushNotification;
	private LinearLayout btnMyProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.islammap_template_setting);
		
		titleLayout = (LinearLayout) findViewById(R.id.islammap_template_setting_id_title_ll);
		btnBack = (LinearLayout) findViewById(R.id.islammap_template_setting_id_back_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		// Recreated (e.g. turned), the fragments and the back stack are restored as they were.
		if (savedInstanceState == null) {
			FragmentSetting fragment = new FragmentSetting();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.islammap_template_setting_id_placeholder_ll, fragment, FRAGMENT_SETTING_LIST);
			// Recording even the first fragment means one back press empties the stack, which
			// onBackPressed then turns into finish().
			transaction.addToBackStack(FRAGMENT_SETTING_LIST);
			transaction.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// The count is read after the pop. With two entries, the pop leaves 1, so the back button
		// returns and the title hides. With one entry, it leaves 0 and the screen closes.
		int activeFragment = getSupportFragmentManager().getBackStackEntryCount();
		if(activeFragment == 1) {
			if(!btnBack.isShown()) {
				btnBack.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.INVISIBLE);
			}
		} else if(activeFragment == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == btnBack.getId()) {
			finish();
		} 
	}
}
