/*
 * Shows the profile screen and wires its two buttons. Back starts a new SettingMainActivity and
 * finishes this screen. Update opens SettingMyProfileUpdateActivity on top without finishing, so
 * returning from it lands here again.
 */
package com.project.islamap.menu.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.project.islamap.menu.R;

public class SettingMyProfileActivity extends Activity{
	
	private Button btnUpdateNew;
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.islammap_settings_myprofile);
		
		btnUpdateNew = (Button) findViewById(R.id.settings_myprofile_id_update_btn);
		btnBack = (Button) findViewById(R.id.settings_myprofile_id_back_btn);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				/** get back to setting Activity **/
				Intent intent = new Intent();
				// The settings screen is started afresh, so its onCreate runs with no saved state
				// and adds a new FragmentSetting.
				intent.setClass(getApplicationContext(), SettingMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		btnUpdateNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingMyProfileUpdateActivity.class);
				startActivity(intent);
				
			}
		});
		
		
	}
}
