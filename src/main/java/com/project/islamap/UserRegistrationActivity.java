/*
 * Collects account details on a registration form, posts them to the user registration endpoint
 * and, when that call succeeds, saves the returned login key locally and opens the map search
 * screen. onCreate wires the widgets and country suggestions, and onItemSelected records each
 * spinner choice as an index string. onClick checks the typed fields and calls register, which
 * sends the request through AsyncTaskHelper. The helper reports back to listener, which passes a
 * successful reply to loginOk. These steps share the str* fields, so onClick must fill them before
 * register reads them.
 */
package com.project.islamap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.database.DatabaseSpecification;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.parameter.SpinnerList;
import com.project.islamap.rest.JsonKey;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends Activity implements  AdapterView.OnItemSelectedListener, View.OnClickListener{

	private LinearLayout formCountry;
	private TextView txtLoginLink;
	/**
	 * Kept so the anonymous listener below can show toasts against this activity rather than the
	 * listener object.
	 */
	Activity activity;
	private LinearLayout rowButtonRegister;
	private AutoCompleteTextView acCountries, acStayCountries;

	private Spinner spReligion, spStrict;
	private EditText etCountry, etRegion, etStayRegion;
	private Button btnRegister, btnReset, btnCancel, btnUpdate;
	private EditText etName, etEmail, etPassword, etConfPasswd;

	// Progress Dialog
	private ProgressDialog dialog;


	private boolean isLoginSuccess;
	private String loginErrorMessage;

	/**
	 * Spinner entries; the position of the chosen entry, not its text, is what gets sent to the
	 * server.
	 */
	private final String RELIGION[] = new SpinnerList().REGISTRATION_RELIGION;
	private final String STRICT[] = new SpinnerList().REGISTRATION_STRICT;

   private final String PROFILE_BUNDLE_KEY = "profile_update";
	
	private String strName, strEmail, strPassword, strConfPasswd;
	private String strCountry, strStayCountry;
	private String strRegion, strStayRegion;
	private String strReligion, strStrict;
	/**
	 * Profile JSON passed in by the launching intent; stays null if the extra is absent or fails
	 * to parse.
	 */
	private JSONObject jsonData;
	private JsonKey jsonKey = new JsonKey();
	private boolean isUpdateForm = false;
	
    /** Request id of the registration call */
    private String REQUEST_ID_REST_USER_REG = "user_reg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islammap_user_registration);

		// Runs before the views are bound, so it may only touch intent data and fields.
		getBundle();

		activity = this;

		ArrayAdapter<String> adapterReligion = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, RELIGION);
		ArrayAdapter<String> adapterStrict = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, STRICT);

		spReligion = (Spinner) findViewById(R.id.islammap_registration_id_religion_et);
		spStrict = (Spinner) findViewById(R.id.islammap_registration_id_strict_et);
		
		etName = (EditText) findViewById(R.id.islammap_registration_id_name_et);
		etEmail = (EditText) findViewById(R.id.islammap_registration_id_email_et);
		etConfPasswd = (EditText) findViewById(R.id.islammap_registration_id_confpasswd_et);
		etPassword = (EditText) findViewById(R.id.islammap_registration_id_password_et);
		etRegion = (EditText) findViewById(R.id.islammap_registration_id_region_et);
		etStayRegion = (EditText) findViewById(R.id.islammap_registration_id_stay_region_et);

		btnRegister = (Button) findViewById(R.id.islammap_registration_id_register_btn);

		txtLoginLink = (TextView) findViewById(R.id.link_to_login);
		
		acCountries = (AutoCompleteTextView) findViewById(R.id.islammap_registration_id_country_et);
		acStayCountries = (AutoCompleteTextView) findViewById(R.id.islammap_registration_id_stay_country_et);

        String region = getResources().getConfiguration().locale.getCountry();

		// Builds one suggestion per ISO country code, named in the device's default locale, so the
		// country boxes offer names rather than two-letter codes.
		String[] locales = Locale.getISOCountries();
		String[] countriesArr = new String[locales.length];
		 
		int i = 0;
		
		for (String countryCode : locales) {
		    Locale obj = new Locale("", countryCode);
		   
		    String countryNameLoop = obj.getDisplayCountry();
		    
		    countriesArr[i] = countryNameLoop;
				
			i++;
		} 
		
		ArrayAdapter<String> adapterCountries = new ArrayAdapter<String>(getApplicationContext(), R.drawable.simple_drop_down, countriesArr);
		
		acCountries.setAdapter(adapterCountries);
		// The stay-country box gets its own adapter instance over the same name array, so
		// filtering in one box does not affect the other.
		acStayCountries.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.drawable.simple_drop_down, countriesArr));
		

		
		adapterReligion.setDropDownViewResource(R.drawable.simple_drop_down);	
		adapterStrict.setDropDownViewResource(R.drawable.simple_drop_down);
		
		spReligion.setAdapter(adapterReligion);
		spStrict.setAdapter(adapterStrict);

		spReligion.setOnItemSelectedListener(this);
		spStrict.setOnItemSelectedListener(this);
		txtLoginLink.setOnClickListener(this);		
		btnRegister.setOnClickListener(this);
	}
	
	
	/**
	 * Expects a JSON body holding "oauth_key" and a "userinfo" object with "uacc_email". If either
	 * is missing, a toast is shown and the method carries on with null values, so a null key can
	 * be stored.
	 */
	protected void loginOk( JSONObject data ) {		
		String auth = null;
		String email = null;
		
		
		try {
			auth = data.getString("oauth_key");
			
			JSONObject userinfo = data.getJSONObject("userinfo");
			
			email = userinfo.getString("uacc_email");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			new ToastMessage(getApplicationContext()).show("Error while get oauth from localdb");
			
		}
		
		
		DatabaseSpecification dbSpec = new DatabaseSpecification();
		
		int via = DatabaseSpecification.LOGIN_VIA_ISLAMAP;		
		int status = DatabaseSpecification.STATUS_ACTIVE;		
		// Values must follow the order of the login table's column list, because insert and update
		// pair them by position.
		ArrayList<Object> paramValue = new ArrayList<Object>();	
		paramValue.add(via);
		paramValue.add(auth);
		paramValue.add(status);
		
		// store the login info in the local db
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		
		// overwrite existing login info in local db
		if (db.isLoginTableHasData()) {
			// Updates the existing login data when the table already has some, and inserts
			// otherwise.
			db.update(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);
		} else {
			db.insert(dbSpec.getTableLogin(), dbSpec.getColumnLogin(), paramValue);

		}
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MapSearchResultActivity.class);
		intent.putExtra("email", email);		
		startActivity(intent);
		// Finishing removes the registration screen from the back stack once login is complete.
		finish();					
	}	
	

   /**
    * Marks the form as a profile update whenever the "profile_update" extra exists, even when its
    * JSON fails to parse and jsonData stays null.
    */
   private void getBundle() {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
         if (bundle.containsKey(PROFILE_BUNDLE_KEY)) {
            try {
               jsonData = new JSONObject(bundle.getString(PROFILE_BUNDLE_KEY));
            } catch (JSONException e) {
               e.printStackTrace();
            }
            isUpdateForm = true;
         }

      }
   }

	// spinner listener
	// Performing action when ItemSelected from spinner, Overriding onItemSelected method
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {

		// Each loop stores the index of the last entry that matches the selected text, as a
		// decimal string. For example, choosing the third religion entry yields "2". Both values
		// stay null until their spinner reports a selection.
		if (adapter.equals(spReligion)) {
	
         spReligion.setSelection(position);
			String selected = (String) spReligion.getSelectedItem();
			
	         int len = RELIGION.length;
	         
	         for (int i=0; i < len; i++) {
	            if (RELIGION[i].matches(selected)) {
	               strReligion = String.valueOf(i);

	            }
	         }		
		
		} else if(adapter.equals(spStrict)) {			
	         spStrict.setSelection(position);
	         String selected = (String) spStrict.getSelectedItem();
	         
	         int len = STRICT.length;
	         
	         for (int i=0; i < len; i++) {
                if (STRICT[i].matches(selected)) {
                   strStrict = String.valueOf(i);
                   
                   
                 }
             }		
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {		
	}	
	

	@Override
	public void onClick(View view) {		
		int id = view.getId();
		if (id == R.id.islammap_registration_id_register_btn) {
			// Both checks run independently, so a mismatch and an empty field can each show a
			// toast. register only runs when both pass.
			boolean flag = true;
			
			strName = etName.getText().toString();
			strEmail = etEmail.getText().toString();
			strConfPasswd = etConfPasswd.getText().toString();
			strPassword = etPassword.getText().toString();
			
			strCountry = acCountries.getText().toString();
			
			strStayCountry = acStayCountries.getText().toString();
			strRegion = etRegion.getText().toString();
			strStayRegion = etStayRegion.getText().toString();

			if (!strConfPasswd.equals(strPassword)) {
				flag = false;			
				Toast.makeText(this, "Password is not match", Toast.LENGTH_SHORT).show();		
			}
			
			// Only name, email and password are mandatory. Country, region and the spinner values
			// may be empty or null.
			if (strName.equals("") || strEmail.equals("") || strPassword.equals("")) {
				flag = false;
				Toast.makeText(this, "Some mandatory field is empty", Toast.LENGTH_SHORT).show();
			}
			
			if (flag) {				
				register();
			}
		
		} else if (id == R.id.link_to_login) {
			// Returns to whatever screen opened this one, which is the login screen when the link
			// is used.
			finish();
		}		
	}		


	/**
	 * Expects a result list of request id, HTTP status code and parsed JSON body, in that order.
	 */
	private AsyncTaskInterface listener = new AsyncTaskInterface() {

		@Override
		public void onResult(ArrayList<Object> result) {		
				
			String reqId = (String) result.get(0); 
			int responseCode = (Integer) result.get(1);
			JSONObject response = (JSONObject) result.get(2);
					
			
			if (responseCode == HttpURLConnection.HTTP_OK) {		
				
				if(reqId.equals(REQUEST_ID_REST_USER_REG)) {
					loginOk(response);
			
				}				

			} 
			else {
				
				// Check for error node in json
				try {
					// On a non-200 reply, shows the server's "error" text. If that key is missing,
					// the JSONException is only printed and the user sees nothing.
					Toast.makeText(activity, response.getString("error"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	
			}			
			
		}
	};

	private void register() {
	   
	     // The five arrays are passed together as one row each; AsyncTaskHelper receives them in
	     // the order id, url, method, param names, values.
	     String [] reqId = {REQUEST_ID_REST_USER_REG};
		 String [] url 	= {"https://api.example/api/user/register/json"};
	     String[] method = {"POST"};	     
	     String[] param  = {"email", "password", "firstname", "lastname", "religion", "country", "strictness", "region", "stay_country", "stay_region"};	     
	      
	     
	     // Split the name field into first name and last name
         String firstname = "";
         String lastname = strName;         
         // Splits on the first run of whitespace only. "Ahmad bin Ali" gives firstname "Ahmad" and
         // lastname "bin Ali", while a single word "Ahmad" leaves firstname empty and lastname
         // "Ahmad".
         String[] nameVar = lastname.split("\\s+", 2);
         if (nameVar.length > 1) {
        	 firstname = nameVar[0];
        	 lastname  = nameVar[1];
         }        
      
         System.out.println("Registering Email :" + strEmail);
         
	     // Each value must sit at the same index as its name in param, e.g. strReligion at index 4
	     // next to "religion".
	     String[] value  = {strEmail, strPassword, firstname, lastname, strReligion, strCountry, strStrict, strRegion, strStayCountry, strStayRegion};
	     
	     new AsyncTaskHelper(this, listener, true).execute(new String[][] {reqId, url, method, param, value});                      
	}
}
