/*
 * Shows a title-less dialog from the password-change layout whose OK and Cancel buttons both close
 * it; the fragment is itself the click listener, and onCreateView looks up both buttons before
 * attaching it.
 */
package com.project.islamap.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.project.islamap.menu.R;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener {
	protected Button btnOk;
	protected Button btnCancel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// The title feature has to be requested before the dialog content is set, which is why it
		// comes first here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.islammap_dialog_settings_myprofile_update_chpw, null);
		btnOk = (Button) view.findViewById(R.id.settings_myprofile_update_dialog_chpw_id_ok_btn);
		btnCancel = (Button) view.findViewById(R.id.settings_myprofile_update_dialog_chpw_id_cancel_btn);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so the two ids used in the lookups above must differ.
		int id = v.getId();
		if (id == btnOk.getId()) {
			dismiss();
		} else if (id == btnCancel.getId())	{
			dismiss();
		}
	}

}
