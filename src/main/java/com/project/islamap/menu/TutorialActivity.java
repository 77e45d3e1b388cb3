/*
 * Shows the tutorial layout. Its start button opens MainLoginActivity and finishes this activity,
 * so Back from the login screen does not return to the tutorial.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_tutorial);

		findViewById(R.id.islammap_tutorial_id_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
