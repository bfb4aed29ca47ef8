/*
 * Shows a confirmation that contains the phone number. The call button then opens the system
 * dialler with that number, and the number is kept in the arguments so it survives recreation.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.R;

/**
 * Asks before dialling a phone number, then opens the dialler with it.
 */
public class PhoneDialog extends DialogFragment {

	/**
	 * The number is stored in the arguments rather than in a field, so onCreateDialog can still
	 * read it after the fragment is recreated.
	 */
	public static PhoneDialog newInstance(String phoneNumber) {
		PhoneDialog dialog = new PhoneDialog();
		Bundle args = new Bundle();
		args.putString("phone", phoneNumber);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so the click listener below can capture it.
		final String number = getArguments().getString("phone");
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.phone_dialog_message, number))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.phone_dialog_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialler with the number filled in but does not
						// place the call. The user still confirms there, and no call permission is
						// needed.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				})
				.create();
	}
}
