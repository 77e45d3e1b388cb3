/*
 * Runs one REST request on a background thread behind a modal progress dialog, then hands the
 * outcome to an AsyncTaskInterface callback on the UI thread. The caller passes five string
 * arrays: request id, URL, method, parameter names and parameter values. doInBackground builds a
 * RestClient from these arrays, attaches the JSON body if one was given, and packs the id, status
 * code and parsed JSON into a list. onPostExecute closes the dialog and delivers that list only
 * when no exception occurred; after an exception, its message is shown as a toast instead.
 */
package com.project.islamap.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.project.islamap.notifications.ToastMessage;
import com.project.islamap.rest.RestClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * asynctask helper class
 *
 */
public class AsyncTaskHelper extends AsyncTask<String[], Void, ArrayList<Object>> {
    
	protected ProgressDialog dialog;
    protected Context context;
    protected AsyncTaskInterface asyncTaskInterface;
	/**
	 * Set on the worker thread when the request throws, and read in onPostExecute to skip the
	 * callback.
	 */
	private boolean isError = false;
	private boolean showCatchError = false;
	private String jsonBody = null;
	/**
	 * Bound to the main looper so that doInBackground can post the toast to the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public AsyncTaskHelper(Context context, AsyncTaskInterface asyncTaskInterface, boolean showCatchError) {
    	this.context = context;
        this.asyncTaskInterface = asyncTaskInterface;
        this.showCatchError = showCatchError;
    }
	
	public AsyncTaskHelper(Context context, AsyncTaskInterface asyncTaskInterface, boolean showCatchError, String jsonBody) {
    	this.context = context;
        this.asyncTaskInterface = asyncTaskInterface;
        this.showCatchError = showCatchError;
        this.jsonBody = jsonBody;
    }
 
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
        
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        // Not cancelable, so only onPostExecute can close it.
        dialog.setCancelable(false);
        dialog.show();
    }
 
    @Override
    protected ArrayList<Object> doInBackground(String[]... params) 
    {
        //NOTE : return ArrayList, so we can store the request Id combine with the respond and receive it simultaneously.
    	
    	ArrayList<Object> result = new ArrayList<Object>();
    	// Expects at least five arrays; only element 0 of the id, URL and method arrays is used.
    	String[] arrayReqId = params[0];
    	String[] arrayUrl = params[1];
    	String[] arrayMethod = params[2];
    	String[] arrayParams = params[3];
    	String[] arrayValue = params[4];
    	
    	String reqId = arrayReqId[0].toString();
    	String url = arrayUrl[0].toString();
    	String method = arrayMethod[0].toString();
    	
    	try 
    	{
    		RestClient client = new RestClient(url, context, showCatchError);
    		
    		// Names and values are paired by index, so arrayValue needs at least as many entries
    		// as arrayParams.
    		for(int i=0 ; i<arrayParams.length ; i++) 
    		{
    			client.AddParam(arrayParams[i].toString(), arrayValue[i].toString());
        	}
    		
    		if (jsonBody!=null) 
    		{
    			client.addJSON(jsonBody);
			}
    		
    		// Only "GET" and "POST" are matched here.
    		if(method.equals("GET")) 
    		{
    			client.Execute(RestClient.RequestMethod.GET);
    		}
    		else if(method.equals("POST")) 
    		{
    			client.Execute(RestClient.RequestMethod.POST);
    		}
    		
    		JSONObject jsonResponse;
    		
    		int restResponseCode = client.getResponseCode();
    		// A non-200 reply is wrapped as {"error": body} so the callback still gets a
    		// JSONObject. A 200 body that is not valid JSON throws and takes the exception path.
    		if (restResponseCode==HttpURLConnection.HTTP_OK) 
    		{
    			String response = client.getResponse();
    			jsonResponse = new JSONObject(response);
			}
    		else
    		{
    			jsonResponse = new JSONObject();
    			jsonResponse.put("error", client.getResponse());
    		}
    		
    		// The callback relies on this order: index 0 is the request id, 1 is the Integer
    		// status code, 2 is the JSONObject.
    		result.add(reqId);
    		result.add(restResponseCode);
    		result.add(jsonResponse);
    		
    	} 
    	catch (final Exception e) 
    	{
    		isError = true;
    		e.printStackTrace();
    		// A toast must be shown from the UI thread, so it is posted through the handler rather
    		// than shown here.
    		handler.post(new Runnable() {
    			
				@Override
				public void run() {
					//connectivity exception error
					new ToastMessage(context).show(e.getMessage());
				}
			});
    	}
    	
    	return result;
    }
 
    @Override
    protected void onPostExecute(ArrayList<Object> result) 
    {
        super.onPostExecute(result);
        
        if (dialog.isShowing()) 
        {
            dialog.dismiss();
        }
        
        // After an exception the list is empty and onResult is not called.
        if (!isError) 
        {
        	asyncTaskInterface.onResult(result);
		}
        
    }
}
