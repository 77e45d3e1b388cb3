/*
 * Shows an AlertDialog built from the place review layout, which holds a comment field and a
 * rating bar, and reports the outcome to the host activity. Both buttons cast getActivity() to
 * NoticeDialogListener, so the host must implement it. OK passes the comment text and the rating
 * value, and Cancel passes only the dialog.
 */
package com.project.islamap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.RatingBar;

import com.project.islamap.menu.R;

public class DialogPlaceReview extends DialogFragment {

	public interface NoticeDialogListener {
		void onDialogPositiveClick(DialogFragment dialog, String text, float number);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The layout is inflated with a null parent and is not kept in a field. The OK handler
		// therefore finds its views through the shown dialog.
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.islammap_dialog_place_review, null))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((NoticeDialogListener) getActivity()).onDialogNegativeClick(DialogPlaceReview.this);
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// These lookups run on the dialog passed to the click, which by then
						// contains the inflated review layout.
						EditText comment = (EditText) ((Dialog) dialog).findViewById(R.id.place_review_dialog_comment);
						RatingBar rating = (RatingBar) ((Dialog) dialog).findViewById(R.id.place_review_dialog_rating);
						((NoticeDialogListener) getActivity()).onDialogPositiveClick(DialogPlaceReview.this,
								comment.getText().toString(), rating.getRating());
					}
				});

		return builder.create();
	}
}
