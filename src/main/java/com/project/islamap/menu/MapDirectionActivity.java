/*
 * Shows the direction screen in the shared settings template. The back button is hidden and the
 * title is set, then a FragmentMapGetDirection is placed in the placeholder layout.
 */
package com.project.islamap.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.fragment.map.FragmentMapGetDirection;

public class MapDirectionActivity extends FragmentActivity{

	/**
	 * Tag used both to find the fragment and to name its back-stack entry.
	 */
	private final String MAP_DIRECTION_TAG = "map_direction_tag";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.islammap_template_setting);
        
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.islammap_template_setting_id_back_btn);
		LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.islammap_template_setting_id_title_ll);
        TextView iconTitle = (TextView) findViewById(R.id.islammap_template_setting_id_icon_title_tv);
        TextView tvTitle = (TextView) findViewById(R.id.islammap_template_setting_id_name_tv);
		
		btnBack.setVisibility(View.INVISIBLE);
		layoutTitle.setVisibility(View.VISIBLE);
		iconTitle.setBackgroundResource(R.drawable.icon_direction);
		tvTitle.setText("Place Direction");
        
    	// A recreated activity gets back the fragment it had.
    	if (savedInstanceState != null) {
    		return;
    	}
    	FragmentMapGetDirection fragment = new FragmentMapGetDirection();
    	// Passes this activity's intent extras through unchanged as the fragment's arguments.
    	fragment.setArguments(getIntent().getExtras());
    	FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// Adding the transaction to the back stack means Back first pops the fragment.
    	ft.add(R.id.islammap_template_setting_id_placeholder_ll, fragment, MAP_DIRECTION_TAG).addToBackStack(MAP_DIRECTION_TAG).commit();
    }
    
	@Override
	public void onBackPressed() {
		// After super pops the fragment, finish closes the activity, so a single Back press leaves
		// the screen.
		super.onBackPressed();
		finish();
	}
    
	
}
