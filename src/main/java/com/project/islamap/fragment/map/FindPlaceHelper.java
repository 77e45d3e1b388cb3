/*
 * Holds a context and a search query; doSearch passes the query to getPlaceData, which reads the
 * active user's auth value from DatabaseHandler into the auth field.
 */
package com.project.islamap.fragment.map;

import android.content.Context;

import com.project.islamap.database.DatabaseHandler;

import org.json.JSONObject;

public class FindPlaceHelper 
{
	protected Context context;
	protected String auth;
	protected String query;
	protected JSONObject jsonResponse;
	protected int restResponseCode;
	
	public FindPlaceHelper(Context context)
	{
		this.context = context;
	}
	
	public void setQuery(String query)
	{
		this.query = query;
	}
	
	public void doSearch()
	{
		getPlaceData(query);
	}
	
	private void getPlaceData(String strSearch) 
	{
		DatabaseHandler db = new DatabaseHandler(context);
		auth = db.getAuthActiveUser();
	}
}
