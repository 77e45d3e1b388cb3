/*
 * Shows a place's details inside the settings-style template. onCreate makes the back button and
 * the "Place Detail" title visible, then adds a FragmentPlaceDetails that gets the launching
 * intent's extras as its arguments. The activity is also the review dialog's listener and passes
 * the entered text and number on to that fragment's review method.
 */
package com.project.islamap.menu;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.dialog.DialogPlaceReview;
import com.project.islamap.fragment.map.FragmentPlaceDetails;

public class HomeBaseDetailsActivity extends FragmentActivity implements View.OnClickListener, DialogPlaceReview.NoticeDialogListener {

    LinearLayout btnBack;
    FragmentPlaceDetails fragmentDetail;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_template_setting);

        btnBack    	= (LinearLayout) findViewById(R.id.islammap_template_setting_id_back_btn);

        LinearLayout layoutTitle = (LinearLayout)findViewById(R.id.islammap_template_setting_id_title_ll);
        TextView iconTitle = (TextView)findViewById(R.id.islammap_template_setting_id_icon_title_tv);
        TextView tvTitle = (TextView)findViewById(R.id.islammap_template_setting_id_name_tv);
        btnBack.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.VISIBLE);
        iconTitle.setBackgroundResource(R.drawable.icon_direction_title);
        tvTitle.setText("Place Detail");

        btnBack.setOnClickListener(this);

        fragmentDetail = new FragmentPlaceDetails();
        // The fragment reads exactly the keys the caller put on the launching intent.
        fragmentDetail.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
            .add(R.id.islammap_template_setting_id_placeholder_ll, fragmentDetail)
            .commit();
	}
    
	public void onBackPressed() {
		super.onBackPressed();

		// The count is read after super.onBackPressed has popped an entry if there was one. A
		// count of 1 makes the back button visible again, 0 finishes the activity, and 2 or more
		// does nothing further.
		int activeFragment = getSupportFragmentManager().getBackStackEntryCount();

		if(activeFragment ==1)
		{
			if (!btnBack.isShown()) {
				btnBack.setVisibility(View.VISIBLE);
			}
		}
		else if(activeFragment ==0) 
		{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id ==btnBack.getId()) {
			// The on-screen back button ends the activity directly, without popping any fragments.
			HomeBaseDetailsActivity.this.finish();
		}
	}

	/**
	 * Called through NoticeDialogListener; the dialog argument is ignored and the text and float
	 * go to the fragment created in onCreate.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String text, float number) {
		
		fragmentDetail.review(text, number);
	}


	/**
	 * Cancelling the review dialog leaves everything unchanged.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		
	}
	
}
