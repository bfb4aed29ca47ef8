/*
 * Shows a one-button alert saying there is no network connection, with the title and message taken
 * from string resources.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.R;

/**
 * Tells the user that there is no network connection.
 */
public class NetworkDialog extends DialogFragment {

	public static NetworkDialog newInstance() {
		return new NetworkDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has no listener, so tapping it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.network_dialog_title)
				.setMessage(R.string.network_dialog_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
