/*
 * Shows a horizontal ProgressDialog whose message and indeterminate flag come from the arguments
 * bundle, so a re-created dialog keeps both values.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This dialog shows progress while performing a long running operation.
 *
 */
public class ProgressDialogFragment extends DialogFragment {

    private String message;
    private boolean indeterminate;

    public static ProgressDialogFragment newInstance(String message, boolean indeterminate) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        // Set the arguments
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("indeterminate", indeterminate);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressDialogFragment() {
        // Default empty constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments rather than from fields set in newInstance keeps the values
        // after the system re-creates the fragment.
        message = getArguments().getString("message");
        indeterminate = getArguments().getBoolean("indeterminate");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);

        return dialog;
    }
}
