/*
 * Shows a yes/no prompt about push messages. The positive button calls enablePush on the object
 * that d.b() returns, then tells the optional PushDialogListener that the prompt was accepted,
 * while the negative button only closes the dialog.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.R;
import com.urbanairship.push.d;

/**
 * Asks whether the user wants the event's push messages; a yes turns push on and is told to the
 * listener.
 */
public class PushDialog extends DialogFragment {

	/**
	 * Implemented by the caller that wants to know about acceptance; declining is not reported.
	 */
	public interface PushDialogListener {
		void onPromptAccepted();
	}

	private PushDialogListener listener;

	public static PushDialog newInstance(String skinName, PushDialogListener listener) {
		PushDialog dialog = new PushDialog();
		// The listener is held in a plain field, not in the arguments, so it is present only on
		// the instance created here.
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.push_dialog_title)
				.setMessage(R.string.push_dialog_message)
				.setNegativeButton(R.string.push_dialog_negative, null)
				.setPositiveButton(R.string.push_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						d.b().enablePush();
						// The listener may be null, in which case accepting only makes the
						// enablePush call.
						if (listener != null) {
							listener.onPromptAccepted();
						}
					}
				})
				.create();
	}
}
