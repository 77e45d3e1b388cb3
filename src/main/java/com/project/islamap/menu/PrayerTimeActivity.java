/*
 * Shows today's prayer times for the user's position. onCreate configures PrayTimeModule with
 * fixed settings and the device's current time-zone offset. It takes the location from the local
 * database, or else from GPS. Each returned time is reformatted to 24-hour text and written into
 * the view whose prayer name matches.
 */
package com.project.islamap.menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.project.islamap.R;
import com.project.islamap.common.GPSTracker;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.service.PrayTimeModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayerTimeActivity extends Activity implements View.OnClickListener{	
	
	private TextView fajrTime;
	private TextView dhuhrTime;
	private TextView asrTime;
	private TextView maghribTime;
	private TextView isyaTime;
	private TextView btnBack;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.islammap_prayer_times); 
		
		fajrTime    = (TextView) findViewById(R.id.fajrTime);
		dhuhrTime    = (TextView) findViewById(R.id.duhrTime);
		asrTime    = (TextView) findViewById(R.id.asrTime);
		maghribTime    = (TextView) findViewById(R.id.magribTime);
		isyaTime    = (TextView) findViewById(R.id.ishaTime);
		btnBack = (TextView) findViewById(R.id.backbtn);
		btnBack.setOnClickListener(this);
		
		// Offset in hours, keeping fractional zones such as +5:30
		double timeZone = (Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()))/3600000.0;
		PrayTimeModule prayers = new PrayTimeModule();
	    prayers.setTimeFormat(prayers.Time12);
	    prayers.setCalcMethod(prayers.Makkah);
	    prayers.setAsrJuristic(prayers.Shafii);
	    prayers.setAdjustHighLats(prayers.AngleBased);
	    // Seven zero offsets leave every computed time unchanged by tuning.
	    int[] offsets = {0, 0, 0, 0, 0, 0, 0};
	    prayers.tune(offsets);

	    Date now = new Date();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(now);
	    // These stay at 0,0 when neither the database nor GPS gives a location, and the times are
	    // then computed for that point.
	    double lat = 0.0;
	    double lon = 0.0;

	    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	    if(db.isUserLocationAvailable()){
	    	lon = db.getUserLocationLongitude();
	        lat = db.getUserLocationLatitude();
	    }else{
	    	GPSTracker gps = new GPSTracker(PrayerTimeActivity.this);
		    if (gps.canGetLocation()){
		    	lat = gps.getLatitude();
		    	lon = gps.getLongitude();
		    }
	    }
	    
	   	    
	    ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, lat, lon, timeZone);
	    ArrayList<String> prayerNames = prayers.getTimeNames();

	    for (int i = 0; i < prayerTimes.size(); i++) {
	    	final String timePray = prayerTimes.get(i).toString();
	    	final String namePray = prayerNames.get(i).toString();
	    	
	    	
	    	SimpleDateFormat curTime = new SimpleDateFormat("HHmm");
	        // The current time is used only in the log line below.
	        String time = curTime.format(new Date());
	        
	        // Each time is parsed as 12-hour text with US AM/PM markers and reformatted as 24-hour
	        // text, e.g. "05:12 PM" becomes "17:12"; if parsing fails, the raw string is shown.
	        SimpleDateFormat parser = new SimpleDateFormat("hh:mm a", Locale.US);	        
	        Date date = null;
	        
	        try {
	            date = parser.parse(timePray);
	        } catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");	        
	        String formatedTime = date != null ? formatter.format(date) : timePray;
	    	
	    	// Names other than these five are skipped.
	    	if(namePray.equals("Fajr")){
	    		fajrTime.setText(formatedTime);
	    	}else if(namePray.equals("Dhuhr")){
	    		dhuhrTime.setText(formatedTime);
	    	}else if(namePray.equals("Asr")){
	    		asrTime.setText(formatedTime);
	    	}else if(namePray.equals("Maghrib")){
	    		maghribTime.setText(formatedTime);
	    	}else if(namePray.equals("Isha")){
	    		isyaTime.setText(formatedTime);
	    	}
	    	
	    	Log.i("Prayer time format", time+" "+formatedTime);
	    }
	}

	@Override
	public void onClick(View v) {
		// The back text view closes the screen.
		if(v.getId() == R.id.backbtn){
			finish();
		}
		
	}
}
