/*
 * Shows a new place that the host MapSearchResultActivity holds, lets the user fill in
 * per-category questions, and publishes the place to a REST server. onCreateView fills the header,
 * photo strip and general fields from the Place, then asks the server for the question sections of
 * category 0; picking another category in the spinner asks again. The shared listener turns each
 * section response into rows in listMuslimInfo, and each row's widget writes its answer into a
 * SectionDetail that is also kept in detailSectionArr and handed to the Place. Publish posts the
 * Place as JSON. When that succeeds, the listener reads the returned place id and uploads every
 * image as Base64, one request per image.
 */
package com.project.islamap.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.islamap.common.CommonFunction;
import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.MapDirectionActivity;
import com.project.islamap.menu.MapSearchResultActivity;
import com.project.islamap.menu.R;
import com.project.islamap.models.Place;
import com.project.islamap.models.Place.Section;
import com.project.islamap.models.Place.SectionDetail;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;
import com.project.islamap.widget.AutofitHelper;
import com.project.islamap.widget.AutofitTextView;
import com.project.islamap.widget.RoundedCornerImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view callback and the shared listener casts getActivity() to MapSearchResultActivity, so
 * this fragment can only be hosted by that activity; any other host fails with a
 * ClassCastException.
 */
public class FragmentShare3 extends Fragment implements OnClickListener
{
	//UI component
	protected ProgressDialog dialog;
	/**
	 * Copied from the Place in setData and sent to MapDirectionActivity when the direction button
	 * is tapped.
	 */
	protected double lon;
	protected double lat;
	protected String auth;
	protected String placeName;
	protected LinearLayout tabMuslimInfo;
	protected LinearLayout tabGeneralInfo;
	protected LinearLayout tabGalleryPhotos;
	protected LinearLayout listMuslimInfo;
	protected LinearLayout listGeneralInfo;
	protected HorizontalScrollView listGalleryPhotoScrollView;
	protected LinearLayout listGalleryPhoto;
	protected ImageView arrowTabMuslimInfo;
	protected ImageView arrowTabGeneralInfo;
	protected ImageView arrowTabGallery;
	protected EditText etGeneralName;
	protected EditText etGeneralAddress;
	protected EditText etGeneralTown;
	protected EditText etGeneralCountry;
	protected EditText etGeneralTelephone;
	protected EditText etGeneralEmail;
	protected EditText etGeneralURL;
	protected EditText etGeneralCategory;
	protected EditText etGeneralStrictness;
	protected EditText etGeneralRegDate;
	protected EditText etGeneralUpdate;
	protected EditText txtDescription;
	protected TextView tvTitlePlaceName;
	protected TextView tvTitlePlaceAddress;
	protected ProgressBar pPub;
	protected ProgressBar pCert;
	protected ProgressBar pMainPic;
	protected RoundedCornerImageView pubPic;
	protected RoundedCornerImageView mainPic;
	protected RoundedCornerImageView certificatePic;
	protected TextView tvLike;
	protected TextView tvUnlike;
	protected TextView tvFavorite;
	protected LinearLayout btnDirection;
	protected FrameLayout frame;

	//POJO
	private ArrayList<Section> sectionList;
	/**
	 * The SectionDetail objects behind the question rows now on screen, in display order. The
	 * section branch of the listener clears it, addListDetailContent appends to it, and the result
	 * is then set on the Place as an array.
	 */
	private ArrayList<SectionDetail> detailSectionArr;
	/**
	 * Each request id is passed as the first argument to AsyncTaskHelper and comes back as the
	 * first element of the result, so the one shared listener can tell section, create and upload
	 * responses apart.
	 */
	private final static String REQUEST_ID_REST_PLACE_SECTION = "3";
	private final static String REQUEST_ID_REST_PLACE_CREATE = "4";
	private final static String REQUEST_ID_REST_PLACE_UPLOAD = "5";
	protected JSONObject jsonResponse;
	protected int restResponseCode;
	private DisplayMetrics	screenSize;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The last argument is false because the fragment manager attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.islammap_fragment_share3, container, false);
		
		screenSize = new DisplayMetrics();
		// Filled here because later steps size views from widthPixels: the square photo frame and
		// the gallery thumbnails.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenSize);
				
		//set gui component
		mainPic = (RoundedCornerImageView) view.findViewById(R.id.islammap_fragment_share3_main_pic_id);
		pubPic = (RoundedCornerImageView) view.findViewById(R.id.islammap_fragment_share3_publisher_image);
		tvLike = (TextView) view.findViewById(R.id.islammap_fragment_share3_total_like);
		tvUnlike = (TextView) view.findViewById(R.id.islammap_fragment_share3_total_dislike);
		tvFavorite = (TextView) view.findViewById(R.id.islammap_fragment_share3_total_favorite);
		tvTitlePlaceName = (TextView) view.findViewById(R.id.islammap_fragment_share3_placename);
		// AutofitHelper is applied to the address view only, so a long address can still fit in
		// its title slot.
		tvTitlePlaceAddress = (AutofitTextView) view.findViewById(R.id.islammap_fragment_share3_placeaddress);
		AutofitHelper.create(tvTitlePlaceAddress);
		pPub = (ProgressBar) view.findViewById(R.id.islammap_fragment_share3_publisher_progressbar);
		pMainPic = (ProgressBar) view.findViewById(R.id.islammap_fragment_share3_progressbar_main_pic);
		btnDirection = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_direction_btn);
		txtDescription = (EditText) view.findViewById(R.id.txt_description);
		etGeneralName = (EditText) view.findViewById(R.id.general_name);
		etGeneralAddress = (EditText) view.findViewById(R.id.general_address);
		etGeneralTown = (EditText) view.findViewById(R.id.general_town);
		etGeneralCountry = (EditText) view.findViewById(R.id.general_country);
		etGeneralTelephone =  (EditText) view.findViewById(R.id.general_telephone);
		etGeneralEmail = (EditText) view.findViewById(R.id.general_email);
		etGeneralURL = (EditText) view.findViewById(R.id.general_url);
		etGeneralCategory = (EditText) view.findViewById(R.id.general_category);
		etGeneralStrictness = (EditText) view.findViewById(R.id.general_strictness);
		etGeneralRegDate = (EditText) view.findViewById(R.id.general_reg_date);
		etGeneralUpdate = (EditText) view.findViewById(R.id.general_update_date);
		listMuslimInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_muslim_info_list);
		listGeneralInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_general_info_list);
		listGalleryPhotoScrollView = (HorizontalScrollView) view.findViewById(R.id.islammap_fragment_share3_id_gallery_photo_list);
		tabMuslimInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_muslim_info_tab);
		tabGeneralInfo = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_general_info_tab);
		tabGalleryPhotos = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_gallery_photo_tab);
		arrowTabMuslimInfo = (ImageView) view.findViewById(R.id.islammap_fragment_share3_id_muslim_arrow);
		arrowTabGeneralInfo = (ImageView) view.findViewById(R.id.islammap_fragment_share3_id_general_info_arrow);
		arrowTabGallery = (ImageView) view.findViewById(R.id.islammap_fragment_share3_id_galery_photo_arrow);
		listGalleryPhoto = (LinearLayout) view.findViewById(R.id.islammap_fragment_share3_id_gallery_photo_list_details);
	
		Button btnPublish = (Button) view.findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the Place shared with the host activity at the moment of the tap. By then
				// its details array holds the same SectionDetail instances the question widgets
				// have been updating, so toJSONStr sees the current answers.
				MapSearchResultActivity mapActivity = (MapSearchResultActivity) getActivity();
				Place p = mapActivity.getPlace();

				p.setDescription(txtDescription.getText().toString());
				publishNewPlace(p.toJSONStr());
			}
		});
		
		detailSectionArr = new ArrayList<SectionDetail>(); //used as CompleteSection / List Of Pojo Attributes to be created and inserted into Model / JSONBody
		
		//spinner category
		Spinner spinner = (Spinner) view.findViewById(R.id.islammap_fragment_share3_category);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.place_category, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// The category's position in the place_category array doubles as the category number sent
		// to the server.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Clears the old rows at once, before the new request is answered; the section
				// response clears them again before it draws.
				listMuslimInfo.removeAllViews();
				((MapSearchResultActivity) getActivity()).getPlace().setCategoryStr(String.valueOf(position));
				getListOfSection(position);
			}

			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});

		// All three tab headers and the direction button share this fragment's onClick, which
		// tells them apart by view id.
		tabMuslimInfo.setOnClickListener(this);
		tabGeneralInfo.setOnClickListener(this);
		tabGalleryPhotos.setOnClickListener(this);
		
		// The publisher and main-picture spinners start hidden, because the pictures here are
		// decoded from local files and not loaded over the network.
		pPub.setVisibility(View.GONE);
		pMainPic.setVisibility(View.GONE);
		
		//config universal image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
		ImageLoader.getInstance().init(config);
		
		//set frame to dynamic screen width
		frame = (FrameLayout) view.findViewById(R.id.islammap_fragment_share3_id_framelayout);
		// The frame's height is set to the screen width, which makes it square; on a 1080 px wide
		// screen it is 1080 by 1080.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenSize.widthPixels);
		frame.setLayoutParams(param);
		//get place from parent activity
		MapSearchResultActivity parentActivity = (MapSearchResultActivity) getActivity();
		setData(parentActivity.getPlace());
		
		btnDirection.setOnClickListener(this);
		
		sectionList = new ArrayList<Section>();
		// Loads the sections for category 0 so the question list has content before the user
		// touches the spinner.
		getListOfSection(0);
		
		return view;
	}
	/**
	 * Fills every static view from a Place whose images are local file paths. Everything sits in
	 * one try block, so if the image array is empty, a file can't be decoded, or a field such as
	 * the category is null, all the steps after the failure are skipped and the exception text is
	 * shown in a toast.
	 */
	private void setData(Place data){

		
		
		try
		{
			
			// The first image becomes the large main picture. The same file is decoded again for
			// its thumbnail in the loop below.
			Bitmap bitmap = CommonFunction.decodeFile(data.getImages()[0]);
			// EXIF orientation defaults to NORMAL when the tag is missing, which leaves the matrix
			// as identity.
			int orientation = new ExifInterface(data.getImages()[0]).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			    matrix.postRotate(90);
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			    matrix.postRotate(180);
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			    matrix.postRotate(270);
			}
			// Redraws the pixels through the rotation matrix so the picture stands upright. For
			// example, a 4000x3000 image tagged ROTATE_90 comes out 3000x4000.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			mainPic.setImageBitmap(CommonFunction.getResizedBitmap(bitmap, 700));
			
			for(int i=0;i<data.getImages().length;i++)
			{
				FrameLayout fl = new FrameLayout(getActivity());
				// Each thumbnail cell is a square one sixth of the screen width; on a 1080 px
				// screen that is 180x180 before the 5 px padding.
				fl.setLayoutParams(new LinearLayout.LayoutParams(screenSize.widthPixels/6, screenSize.widthPixels/6));
				fl.setPadding(5, 5, 5, 5);
				final String imagepath = "file://"+data.getImages()[i];
				fl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
		                intent.setAction(android.content.Intent.ACTION_VIEW);
		                intent.setDataAndType(Uri.parse(imagepath), "image/*");
		                startActivity(intent);
					}
				});
				RoundedCornerImageView iv = new RoundedCornerImageView(getActivity());
				iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setScaleType(ScaleType.FIT_XY);
				// The view is added to the strip before its bitmap is set, so if decoding this
				// image throws, an empty cell is left behind and later images are skipped.
				fl.addView(iv);
				listGalleryPhoto.addView(fl);
				Bitmap bitmap1 = CommonFunction.decodeFile(data.getImages()[i]);
				orientation = new ExifInterface(data.getImages()[i]).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Log.d("EXIF", "Exif: " + orientation);
				Matrix matrix1 = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				    matrix1.postRotate(90);
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				    matrix1.postRotate(180);
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				    matrix1.postRotate(270);
				}
				bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix1, true);
				iv.setImageBitmap(CommonFunction.getResizedBitmap(bitmap1, 700));
			}
			this.lon = data.getLongitude();
			this.lat = data.getLatitude();
			// The like, dislike and favorite counters are always shown as "0" here.
			String placeLike = "0";
			String placeUnlike = "0";
			String placeReview = "0";
			String placeName = data.getName();
			String placeAddr = data.getAddress();
			
			String genName = data.getName();
			String genAddress = data.getAddress();
			String genTown = data.getCity();
			String genCountry = data.getCountry();
			String genTelp = data.getTelp();
			String genEmail = data.getEmail();
			String genUrl = data.getUrl();
			String genCategory = data.getCategoryStr();
			String genStrictness = "";
			String genRegisterDate = "";
			String genUpdateDate = "";
			
			// Kept in the field so the direction button can pass the name on. The local variable
			// of the same name hides the field inside this method.
			this.placeName = placeName;
			
			tvLike.setText(placeLike);
			tvUnlike.setText(placeUnlike);
			tvFavorite.setText(placeReview);
			tvTitlePlaceName.setText(placeName);
			tvTitlePlaceAddress.setText(placeAddr);
			etGeneralName.setText(genName);
			etGeneralAddress.setText(genAddress);
			etGeneralTown.setText(genTown);
			etGeneralCountry.setText(genCountry);
			etGeneralTelephone.setText(genTelp);
			etGeneralEmail.setText(genEmail);
			etGeneralURL.setText(genUrl);
			String cat = "";
			// Codes "0" to "4" match the spinner positions stored by the category listener. Any
			// other value leaves the field blank.
			if(genCategory.equals("0")){
				cat = "Restaurant";
			}else if(genCategory.equals("1")){
				cat = "Hotel";
			}else if(genCategory.equals("2")){
				cat = "Shop";
			}else if(genCategory.equals("3")){
				cat = "Amusement";
			}else if(genCategory.equals("4")){
				cat = "Mosque";
			}
			etGeneralCategory.setText(cat);
			String strict = "";
			// genStrictness is set to an empty string above, so neither branch matches and the
			// strictness field ends up empty.
			if(genStrictness.equals("0")){
				strict = "Muslim Friendly";
			}else if(genStrictness.equals("1")){
				strict = "Halal Location";
			}
			etGeneralStrictness.setText(strict);
			etGeneralRegDate.setText(genRegisterDate);
			etGeneralUpdate.setText(genUpdateDate);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			new ToastMessage(getActivity()).show(e.toString());
		}
	}
	
	/**
	 * Appends one green header row for a section to listMuslimInfo. It carries only the section
	 * name, which takes weight 7 of the row.
	 */
	private void addListDetailTitle(Section section){
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setBackgroundResource(R.color.green_02a187);
		layout.setPadding(10, 0, 10, 0);
		// The params are read back and set again so the 1 px top margin applies; that gap
		// separates stacked section headers.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.setMargins(0, 1, 0, 0);
		layout.setLayoutParams(params);
		
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(section.getName());
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 7));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(13);
		tvTitle.setPadding(0, 5, 0, 5);
		
		TextView tvYes = new TextView(getActivity());
		tvYes.setText("Yes");
		tvYes.setTextColor(getResources().getColor(R.color.white));
		tvYes.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tvYes.setGravity(Gravity.CENTER);
		tvYes.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvYes.setTextSize(13);
		tvYes.setPadding(0, 5, 0, 5);
		
		TextView tvNo = new TextView(getActivity());
		tvNo.setText("No");
		tvNo.setTextColor(getResources().getColor(R.color.white));
		tvNo.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tvNo.setGravity(Gravity.CENTER);
		tvNo.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvNo.setTextSize(13);
		tvNo.setPadding(0, 5, 0, 5);
		
		TextView tvNoInfo = new TextView(getActivity());
		tvNoInfo.setText("No Info");
		tvNoInfo.setTextColor(getResources().getColor(R.color.white));
		tvNoInfo.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tvNoInfo.setGravity(Gravity.CENTER);
		tvNoInfo.setBackgroundResource(R.drawable.table_place_detail_title_bg);
		tvNoInfo.setTextSize(13);
		tvNoInfo.setPadding(0, 5, 0, 5);
		
		layout.addView(tvTitle);
		listMuslimInfo.addView(layout);
		
	}
	
	/**
	 * Appends one row per SectionDetail to listMuslimInfo and records each detail in
	 * detailSectionArr. Later edits in a row's widget write into that same object, which is how
	 * answers reach the Place without being read back from the views.
	 */
	private void addListDetailContent(ArrayList<SectionDetail> secdetail){
		for (int i=0;i<secdetail.size();i++){
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(10, 0, 10, 0);
			
			TextView tvContent = new TextView(getActivity());
			tvContent.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 7));
			tvContent.setText(secdetail.get(i).getName());
			tvContent.setTextColor(getResources().getColor(R.color.black));
			tvContent.setTextSize(13);
			tvContent.setPadding(0, 5, 0, 5);
			
			layout.addView(tvContent);
			
			// The type match ignores case. Any type other than "text", including an empty one,
			// gets the choice spinner.
			if(secdetail.get(i).getType().equalsIgnoreCase("text")){
				//Pojo
				final SectionDetail textsecdetail = secdetail.get(i);
				// For text questions the row switches to vertical, with the label above a
				// full-width edit box.
				tvContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 7));
				layout.setOrientation(LinearLayout.VERTICAL);
				EditText editTxt = new EditText(getActivity());
				editTxt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				// Every text change overwrites the detail's value with the whole current text, so
				// the value always equals what the box shows.
				editTxt.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s)
					{
						textsecdetail.setValue(s.toString());
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}
				});
				layout.addView(editTxt);
				//Insert new Contents as Pojo Attributes into Section
				detailSectionArr.add(textsecdetail);
			}else{
				
				//Pojo
				final SectionDetail cursecdetail = secdetail.get(i);
				
				LinearLayout chVal = new LinearLayout(getActivity());
				chVal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
				
				Spinner spinner = new Spinner(getActivity());
				spinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// The choices come from the item_value array resource; the item_option string from
				// the server is stored on the detail but not used to build this list.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.item_value, R.layout.spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
		
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
					{
						// Stores the selected entry's text itself as the value, not its position.
						cursecdetail.setValue((String)parentView.getSelectedItem());
					}
		
					public void onNothingSelected(AdapterView<?> parentView) 
					{
					}
				});
				
				chVal.addView(spinner);
				
				layout.addView(chVal);
				//Insert new Contents as Pojo Attributes into Section
				detailSectionArr.add(cursecdetail);
			}
			
			listMuslimInfo.addView(layout);	
		}
	}

	/**
	 * Handles the direction button and the three collapsible tabs. Each tab hides its list if it
	 * is shown and shows it otherwise, and swaps its arrow icon to match.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == btnDirection.getId()){
			Bundle bundle = new Bundle();
			bundle.putString("place_name", placeName);
			bundle.putDouble("user_location_lon", lon);
			// The place's own coordinates are sent under the user_location keys that
			// MapDirectionActivity reads.
			bundle.putDouble("user_location_lat", lat);
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), MapDirectionActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(id == tabMuslimInfo.getId()){
			// isShown is false whenever the list or any of its ancestors is not visible, so a tap
			// in that state takes the show branch.
			if(listMuslimInfo.isShown()){
				listMuslimInfo.setVisibility(View.GONE);
				arrowTabMuslimInfo.setImageResource(R.drawable.icon_place_detail_close);
			}else{
				listMuslimInfo.setVisibility(View.VISIBLE);
				arrowTabMuslimInfo.setImageResource(R.drawable.icon_place_detail_open);
			}
		}else if(id == tabGeneralInfo.getId()){
			if(listGeneralInfo.isShown()){
				listGeneralInfo.setVisibility(View.GONE);
				arrowTabGeneralInfo.setImageResource(R.drawable.icon_place_detail_close);
			}else{
				listGeneralInfo.setVisibility(View.VISIBLE);
				arrowTabGeneralInfo.setImageResource(R.drawable.icon_place_detail_open);
			}
		}else if(id == tabGalleryPhotos.getId()){
			if(listGalleryPhotoScrollView.isShown()){
				listGalleryPhotoScrollView.setVisibility(View.GONE);
				arrowTabGallery.setImageResource(R.drawable.icon_place_detail_close);
			}else{
				listGalleryPhotoScrollView.setVisibility(View.VISIBLE);
				arrowTabGallery.setImageResource(R.drawable.icon_place_detail_open);
			}
		}

	}
	/**
	 * @param category = category number, which section layout should be used
	 * Requests the list of sections from the REST server through AsyncTaskHelper;
	 * the result is handled by the listener under the section request id.
	 */
	private void getListOfSection(int category){

		// The auth token is read from the local database on every request and the connection is
		// closed at once.
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		//set parameters
		String[] reqId = {REQUEST_ID_REST_PLACE_SECTION};
		String[] url = {"https://test.placemap.example/api/place/section/json"};
		String[] method = {"GET"};
		// params and value are parallel arrays: oauth_key pairs with auth and category with the
		// number.
		String[] params = {"oauth_key",
						   "category"};
		String[] value = {auth, String.valueOf(category)};
		AsyncTaskHelper asyntask = new AsyncTaskHelper(getActivity(), listener, true);
		// The helper takes one two-dimensional array in a fixed order: request id, URL, method,
		// parameter names, parameter values.
		asyntask.execute(new String[][] {reqId, url, method, params, value});
		
	}
	
	/**
	 * @param jsonBody : contains data transferred to REST server
	 * Posts the JSON body to the REST server through AsyncTaskHelper to create a new Place;
	 * the result is handled by the listener under the create request id.
	 */
	private void publishNewPlace(String jsonBody){
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		String urlparam = null;
		try {
			// The token is URL-encoded because it goes into the query string rather than the body.
			urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//set parameters
		String[] reqId = {REQUEST_ID_REST_PLACE_CREATE};
		String[] url = {"https://test.placemap.example/api/place/create/json"+"?"+urlparam};
		String[] method = {"POST"};
		// Name and value arrays are empty because the place data travels as the JSON body, passed
		// as the helper's fourth constructor argument.
		String[] params = {};
		String[] value = {};
		AsyncTaskHelper asyntask = new AsyncTaskHelper(getActivity(), listener, true, jsonBody);
		asyntask.execute(new String[][] {reqId, url, method, params, value});
	}
	
	/**
	 * Sends one image file, Base64-encoded in memory, as the body of a POST tied to the place id
	 * the server returned. It is called once per image by the create branch of the listener, so it
	 * only runs after publishing has succeeded.
	 */
	private void uploadPhoto(int place_id, String filepath){
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		String encodedStr = encodeTobase64(filepath);
		String urlparam = null;
		try {
			urlparam = "oauth_key" + "=" + URLEncoder.encode(auth, "UTF-8");
			// For place id 42 the query ends in "&place_id=42". The id is an int, so it needs no
			// encoding.
			urlparam = urlparam + "&" + "place_id" + "=" + place_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		//set parameters
		String[] reqId = {REQUEST_ID_REST_PLACE_UPLOAD};
		String[] url = {"https://test.placemap.example/api/place/upload/json"+"?"+urlparam};
		String[] method = {"POST"};
		String[] params = {};
		String[] value = {};
		AsyncTaskHelper asyntask = new AsyncTaskHelper(getActivity(), listener, true, encodedStr);
		asyntask.execute(new String[][] {reqId, url, method, params, value});
	}
	
	/**
	 * Reads the file in chunks and joins the Base64 text of each chunk. With Base64.DEFAULT each
	 * chunk's text has line breaks every 76 characters and ends with one.
	 */
	public static String encodeTobase64(String filepath) {
        File file = new File(filepath);
        // The capacity is only an estimate of the output size: a 3000 byte file gives 1000 times
        // 4, or 4000 characters. The line breaks make the real text longer, and the builder grows
        // to fit.
        StringBuilder sb = new StringBuilder(((int)(file.length()/3))*4);
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(filepath);

            int read=0;
            // 1536 bytes is 512 groups of three, so a full chunk encodes to exactly 2048
            // characters with no padding; only the final, shorter chunk can end in "=".
            int bSize=1536;
            byte[] buf = new byte[bSize];

            // encode chunk by chunk; the chunk size is a multiple of 3 so the parts join up
            while( (read=fin.read(buf))!=-1){
                String encoded = Base64.encodeToString(buf, 0, read, Base64.DEFAULT);
                sb.append(encoded);
            }
            fin.close();

        } catch (IOException e) {
            // On a read error the stream is closed here and whatever was encoded up to that point
            // is returned.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

	/**
	 * The callback shared by every AsyncTaskHelper started here. The result list holds the request
	 * id at index 0, the HTTP status at index 1 and the parsed JSON at index 2.
	 */
	private AsyncTaskInterface listener = new AsyncTaskInterface() {
		
		@Override
		public void onResult(ArrayList<Object> result) 
		{
			String reqId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject response = (JSONObject) result.get(2);

			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				// Rebuilds the whole question list from scratch, so a late or repeated section
				// response replaces the rows instead of adding to them.
				if(reqId.equals(REQUEST_ID_REST_PLACE_SECTION))
				{
					try {
						MapSearchResultActivity mapSearchResult = (MapSearchResultActivity) getActivity();
						Place p = mapSearchResult.getPlace();
						//clear variable
						detailSectionArr.clear();
						listMuslimInfo.removeAllViews();
						
					
						JSONArray dataArr = response.getJSONArray("section");
						for(int i=0;i<dataArr.length();i++){
							// Section and SectionDetail are inner classes of Place, so each new
							// one is created through the activity's Place instance.
							Section s = p.new Section();
							s.setName(dataArr.getJSONObject(i).getString("name"));
							s.setId(dataArr.getJSONObject(i).getInt("id"));
							s.setItems(new ArrayList<SectionDetail>());
							JSONArray detailArr = dataArr.getJSONObject(i).getJSONArray("items");
							for(int j=0;j<detailArr.length();j++){
								SectionDetail secdetail = p.new SectionDetail();
								secdetail.setName(detailArr.getJSONObject(j).getString("item_description"));
								secdetail.setOptions(detailArr.getJSONObject(j).getString("item_option"));
								// Each item needs every key read here; one missing key throws
								// JSONException, which ends parsing, leaves the rows drawn so far
								// on screen and skips setting the details.
								secdetail.setSection_category(detailArr.getJSONObject(j).getInt("section_category"));
								secdetail.setKeyname(detailArr.getJSONObject(j).getString("item_name"));
								secdetail.setType(detailArr.getJSONObject(j).getString("item_type"));
								s.getItems().add(secdetail);
							}
							//display to MuslimInfo List Section
							addListDetailTitle(s);
							addListDetailContent(s.getItems());
						}
						
						// toArray fills the sized array with the same SectionDetail instances the
						// widgets update, so answers given after this point are still in that
						// array.
						SectionDetail[] detailArr = new SectionDetail[detailSectionArr.size()];
						p.setDetails(detailSectionArr.toArray(detailArr));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(reqId.equals(REQUEST_ID_REST_PLACE_CREATE)){
					Toast.makeText(getActivity(), "Successfully publish new place", Toast.LENGTH_SHORT).show();
					MapSearchResultActivity mapSearchResult = (MapSearchResultActivity) getActivity();
					Place p = mapSearchResult.getPlace();
					//upload photos
					try {
						// The new place's id comes from the create response, and every upload
						// needs it, which is why photos can only be sent after the place exists.
						int place_id = response.getInt("place_id");
						String[] images = p.getImages();
						for(int i=0;i<images.length;i++)
						{
							// Starts a separate upload request for each image. Each success shows
							// its own toast, so a place with three photos shows the upload message
							// three times.
							uploadPhoto(place_id, images[i]);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(reqId.equals(REQUEST_ID_REST_PLACE_UPLOAD)){
					Toast.makeText(getActivity(), "Successfully upload photos", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				new ToastMessage(getActivity()).show("response bad");
				// optString returns an empty string when the response has no "error" key, so the
				// second toast may be blank.
				String error = response.optString("error");
				new ToastMessage(getActivity()).show(error);
			}
			
		}
	};
}
