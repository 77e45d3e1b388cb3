/*
 * Shows the profile update layout. Its change-password button opens a DialogChangePassword through
 * the support FragmentManager under the tag "ChangePassword". Using a DialogFragment is why this
 * is a FragmentActivity.
 */
package com.project.islamap.menu.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.project.islamap.dialog.DialogChangePassword;
import com.project.islamap.menu.R;

public class SettingMyProfileUpdateActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.islammap_settings_myprofile_update);

		findViewById(R.id.settings_myprofile_update_id_chpw_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogChangePassword().show(getSupportFragmentManager(), "ChangePassword");
			}
		});
	}
}
