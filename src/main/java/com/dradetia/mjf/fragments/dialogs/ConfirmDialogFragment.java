/*
 * Shows a two-button confirmation whose title, message and button labels are kept in the fragment
 * arguments, so they survive recreation. Each button forwards the choice to the AlertListener set
 * through setAlertListener.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.activities.ActivityContracts.AlertListener;

/**
 * Asks the user to confirm; the listener is told which button was chosen.
 */
public class ConfirmDialogFragment extends DialogFragment {

	/**
	 * Kept only in this field, not in the arguments. Both click handlers call it without a null
	 * check, so it must be set before a button can be tapped.
	 */
	private AlertListener listener;

	/**
	 * All four texts go into the arguments Bundle, which the framework restores after recreation;
	 * onCreateDialog reads them back from there.
	 */
	public static ConfirmDialogFragment newInstance(String title, String message, String positive, String negative) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		dialog.setArguments(args);
		return dialog;
	}

	public void setAlertListener(AlertListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the texts from the arguments on each creation, so a dialog recreated after rotation
	 * shows the same content.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick();
					}
				})
				.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick();
					}
				})
				.create();
	}
}
