/*
 * Hosts FragmentNotification inside the shared settings template layout. onCreate hides the
 * template's back button and shows its title bar with the notification icon and text. On a fresh
 * start it adds the fragment to the placeholder container, handing it the activity's own Intent
 * extras as its arguments.
 */
package com.project.islamap.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.R;
import com.project.islamap.fragment.FragmentNotification;

public class NotificationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islammap_template_setting);

        LinearLayout btnback = (LinearLayout) findViewById(R.id.islammap_template_setting_id_back_btn);
        LinearLayout layouttitle = (LinearLayout) findViewById(R.id.islammap_template_setting_id_title_ll);
        TextView icontitle = (TextView) findViewById(R.id.islammap_template_setting_id_icon_title_tv);
        TextView title = (TextView) findViewById(R.id.islammap_template_setting_id_name_tv);

        // INVISIBLE hides the back button but keeps its space in the title bar.
        btnback.setVisibility(View.INVISIBLE);
        layouttitle.setVisibility(View.VISIBLE);
        icontitle.setBackgroundResource(R.drawable.img_icon_notif);
        title.setText("Notification");

        // recreated (e.g. turned), the restored fragment is already in the container
        if (savedInstanceState == null) {
            FragmentNotification fragmentNotification = new FragmentNotification();
            fragmentNotification.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.islammap_template_setting_id_placeholder_ll, fragmentNotification)
                    .commit();
        }
    }
}
