/*
 * Shows an update message. With a non-empty URL, one button opens that URL through
 * AppHelper.openUrl and another cancels. Without a URL, a single alternate button only cancels.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.StringUtils;

/**
 * This is the basic update dialog box.
 *
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog and read later by the open button's click
     * handler.
     */
    private String url;
    private String message;

    public static UpdateDialogFragment newInstance(String url, String message) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        // Set arguments
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public UpdateDialogFragment() {
        // Required empty constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        url = getArguments().getString("url");
        message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // An empty or null URL leaves nothing to open, so the dialog falls back to the single
        // app_update_dialog_positive_alt button, which only closes it.
        if(!StringUtils.isEmpty(url)) {
            builder.setPositiveButton(R.string.app_update_dialog_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppHelper.openUrl(getActivity(), url);
                }
            }).setNegativeButton(R.string.app_update_dialog_negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton(R.string.app_update_dialog_positive_alt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        return builder.create();
    }
}
