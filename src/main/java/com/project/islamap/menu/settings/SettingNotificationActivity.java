/*
 * Hosts FragmentSettingNotification in the shared settings template and makes the template's back
 * button visible. The activity is the click listener and registers only that button, so onClick
 * simply finishes the screen.
 */
package com.project.islamap.menu.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.project.islamap.fragment.FragmentSettingNotification;
import com.project.islamap.menu.R;

public class SettingNotificationActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.islammap_template_setting);

		View btnBack = findViewById(R.id.islammap_template_setting_id_back_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		// recreated (e.g. turned), the restored fragment is already in the container
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.islammap_template_setting_id_placeholder_ll, new FragmentSettingNotification())
				.commit();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
