/*
 * Lists search results as rows built in code, each with a photo, a name and an address. Places,
 * photos and the auth token come from static fields of FragmentsHomeMain, where photo i belongs to
 * place i. Tapping a row runs PlaceDetailTask with that place's id: it shows a non-cancelable
 * progress dialog, sends a GET with the auth key and id off the UI thread, and on HTTP 200 opens
 * HomeBaseDetailsActivity with the JSON text as an extra; otherwise it shows the error in a toast.
 */
package com.project.islamap.fragment.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.islamap.fragment.FragmentsHomeMain;
import com.project.islamap.menu.HomeBaseDetailsActivity;
import com.project.islamap.menu.R;
import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMapResultList extends Fragment 
{
	protected ArrayList<ArrayList<String>> dataPlace ;
	/**
	 * Read in parallel with dataPlace by index, so it needs at least as many entries or get(i)
	 * throws IndexOutOfBoundsException.
	 */
	protected ArrayList<Bitmap> dataPhoto;
	protected LinearLayout listView;
	protected String auth;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		dataPlace = FragmentsHomeMain.data;
		dataPhoto = FragmentsHomeMain.photo;	
		auth = FragmentsHomeMain.auth;
		View view = inflater.inflate(R.layout.islammap_fragment_map_list, container, false);
		listView = (LinearLayout) view.findViewById(R.id.islammap_fragment_map_list_id_list_ll);
		addViewListPlace(dataPlace);
		return view;
	}
	
	private void addViewListPlace(ArrayList<ArrayList<String>> array)
	{		
		for (int i=0;i<array.size();i++)
		{
			ArrayList<String> content = array.get(i);
			// Declared final so the row's click listener can capture it.
			final String id = content.get(0).toString();
			String name = content.get(1).toString();
			// Index 4 is the address, the same row layout the map view reads.
			String address = content.get(4).toString();
			
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	// A new task is created per tap because an AsyncTask instance can be executed
			    	// only once.
			    	new PlaceDetailTask().execute(id);
			    }
			});
			
			ImageView photo = new ImageView(getActivity());		
			photo.setImageBitmap(dataPhoto.get(i));
			
			LinearLayout detail = new LinearLayout(getActivity());
			detail.setOrientation(LinearLayout.VERTICAL);		
			TextView namePlace = new TextView(getActivity());
			namePlace.setText(name);	
			TextView addressPlace = new TextView(getActivity());
			addressPlace.setText(address);
			detail.addView(namePlace);
			detail.addView(addressPlace);
			
			row.addView(photo);
			row.addView(detail);
			listView.addView(row);
		}
	}
	
	private class PlaceDetailTask extends AsyncTask<String, Void, Void> 
	{
		private ProgressDialog dialog;
		/**
		 * Starts at 0, so if the request throws, the code is not HTTP_OK and onPostExecute takes
		 * the error branch.
		 */
		private int restResponseCode;
		private JSONObject jsonResponse;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) 
		{				
			// Only the first parameter is used, as the place id.
			String id = params[0].toString();	
			try 
			{
					RestClient client = new RestClient("https://test.places.example/api/place/detail/json", getActivity(), true);
					client.AddParam("oauth_key", auth);
					client.AddParam("id", id);
					
					client.Execute(RestClient.RequestMethod.GET);
									
					String response=client.getResponse();
					// Parsed before the response code is read, so if parsing throws,
					// restResponseCode stays 0 even when the server answered.
					jsonResponse = new JSONObject(response);
					restResponseCode = client.getResponseCode();
					
			} 
			
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void unused) 
		{
			super.onPostExecute(unused);
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// Runs on the UI thread after doInBackground, so it can touch views and start
			// activities.
			if (restResponseCode == HttpURLConnection.HTTP_OK) 
			{
				Log.i("JSON RESPONSE DETAIL", jsonResponse.toString());	
				Intent intent = new Intent();
			    intent.setClass(getActivity(), HomeBaseDetailsActivity.class);
			    // The details activity receives the response only as this string extra under
			    // "place_details_json".
			    intent.putExtra("place_details_json", jsonResponse.toString());
			    startActivity(intent);
			} 
			else 
			{
				// Shows the server's "error" field; if the field is missing, the toast gets null.
				// With no JSON back (offline, or a body that is not JSON) it says so.
				String error = null;
				try 
				{
					if (jsonResponse != null)
					{
						error = jsonResponse.getString("error");
					}
					else
					{
						error = "No answer from the server";
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// When getString throws, error is still null and the toast gets null.
				new ToastMessage(getActivity()).show(error);
			}
		}
		
	}
}
