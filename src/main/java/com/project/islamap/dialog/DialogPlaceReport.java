/*
 * Lets the user send a free-text report about a place. The host sets the place id with setPlaceId
 * before the OK button is pressed. OK reads the comment field and, if it is non-empty, report
 * reads the active user's auth key from the local database and posts the place id and text through
 * AsyncTaskHelper. The listener then shows a thank-you toast on HTTP 200, or otherwise the
 * server's "error" message.
 */
package com.project.islamap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.project.islamap.database.DatabaseHandler;
import com.project.islamap.menu.R;
import com.project.islamap.service.AsyncTaskHelper;
import com.project.islamap.service.AsyncTaskInterface;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogPlaceReport extends DialogFragment {
	public static final String REQUEST_ID_REPORT_PLACE = "report_place";
	/**
	 * Cached in onCreateDialog; the result listener uses it as the toast context.
	 */
	FragmentActivity activity;
	/**
	 * Sent with the report; stays 0 unless setPlaceId is called before OK is pressed.
	 */
	int placeid;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		activity = getActivity();

		builder.setView(inflater.inflate(R.layout.islammap_fragment_report_dialog, null))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						// The dialog passed in is the AlertDialog built here, so the comment field
						// is found in its inflated custom view.
						EditText editComment = (EditText) ((Dialog) dialog).findViewById(R.id.place_report_dialog_comment);
						String txtcomment = editComment.getText().toString();
						if ( ! txtcomment.equals("") )
						{
							report(txtcomment);
						}
					}
				});

		return builder.create();
	}

	public void setPlaceId(int placeid) {
		this.placeid = placeid;
	}

	private void report(String report)
	{
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String auth = db.getAuthActiveUser();
		db.close();
		
		// The auth key goes in the query string, the report data in the POST body
		String urlparam = null;
		try {
			urlparam = "oauth_key=" + URLEncoder.encode(auth, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each array holds one entry per request and AsyncTaskHelper receives them as parallel
		// arguments; params and value pair up by index, so place_id gets placeid and report gets
		// the text.
		String reqId[] = {REQUEST_ID_REPORT_PLACE};
		String url[] = {"https://test-api.example/api/place/report/json?" + urlparam};
		String method[] = {"POST"};
		String[] params = { "place_id", "report" };
		String[] value = { String.valueOf(placeid), report };

		new AsyncTaskHelper(getActivity(), listener, true)
			.execute(reqId, url, method, params, value);
	}

	private AsyncTaskInterface listener = new AsyncTaskInterface()
	{
		@Override
		public void onResult(ArrayList<Object> result)
		{
			// The result list carries the request id at index 0, the HTTP status at 1 and the
			// parsed JSON body at 2.
			String reqId = (String) result.get(0);
			int responseCode = (Integer) result.get(1);
			JSONObject response = (JSONObject) result.get(2);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Toast.makeText(activity, "Thank you for your participation", Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					Toast.makeText(activity, response.getString("error"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
