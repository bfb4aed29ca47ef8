/*
 * Shows a simple message dialog with an optional title and one button. Each text comes either as a
 * string resource id or as a literal string in the arguments bundle. Because the fragment reads
 * everything from the arguments in onCreateDialog, a re-created fragment shows the same content.
 * The button either finishes the host activity or just cancels the dialog.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This dialog is used to display simple messages.
 *
 */
public class MessageDialogFragment extends DialogFragment {

    private int titleId;
    private int messageId;
    private int positiveId;

    private String title;
    private String message;
    private String positiveText;

    private boolean dismissActivity;

    /**
     * Shortcut with no title that leaves the host activity running.
     */
    public static MessageDialogFragment createWithResources(int messageId, int positiveId) {
        return createWithResourceIds(null, messageId, positiveId, false);
    }

    public static MessageDialogFragment createWithResourceIds(Integer titleId, int messageId, int positiveId, boolean dismissActivity) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();

        // A null titleId writes no titleID key, so onCreateDialog reads 0 and looks for a string
        // title. With no title key, that read also gives null, and the dialog shows no title.
        if(titleId != null)
            arguments.putInt("titleID", titleId);
        arguments.putInt("messageID", messageId);
        arguments.putInt("positiveID", positiveId);

        arguments.putBoolean("dismissActivity", dismissActivity);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shortcut with no title that leaves the host activity running. The strings are stored as
     * given, and onCreateDialog finds no id keys for them.
     */
    public static MessageDialogFragment createWithMessages(String message, String positive) {
        return createWithTexts(null, message, positive, false);
    }

    public static MessageDialogFragment createWithMessagesAndDismiss(String message, String positive, boolean dismissActivity) {
        return createWithTexts(null, message, positive, dismissActivity);
    }

    public static MessageDialogFragment createWithTexts(String title, String message, String positive, boolean dismissActivity) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("positive", positive);
        arguments.putBoolean("dismissActivity", dismissActivity);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getResources();

        // getInt returns 0 for a missing key, so 0 means the text was passed as a string.
        // createWithMessages("Saved", "OK") has no messageID key, so the message becomes "Saved".
        titleId = getArguments().getInt("titleID");
        if(titleId == 0) {
            title = getArguments().getString("title");
        } else {
            title = res.getString(titleId);
        }

        messageId = getArguments().getInt("messageID");
        if(messageId == 0) {
            message = getArguments().getString("message");
        } else {
            message = res.getString(messageId);
        }

        positiveId = getArguments().getInt("positiveID");
        if(positiveId == 0) {
            positiveText = getArguments().getString("positive");
        } else {
            positiveText = res.getString(positiveId);
        }

        dismissActivity = getArguments().getBoolean("dismissActivity");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When dismissActivity is true, finishing the host activity closes this dialog
                // along with it.
                if(dismissActivity) {
                    getActivity().finish();
                } else {
                    dialog.cancel();
                }
            }
        });
        return builder.create();
    }
}
