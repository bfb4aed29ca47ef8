package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This dialog displays a view for entering a password.
 *
 */
public class PasswordDialogFragment extends DialogFragment {

    public interface PasswordListener {
        void onPasswordCancelled();
        void onPasswordEntered(String password);
    }

    /**
     * Both are set only through newInstance. A dialog that the system re-creates after a rotation
     * has neither, nor its listeners, so it closes in onCreate.
     */
    private SharedPreferences preferences;
    private String token;

    /**
     * Listeners are notified in the order added. Duplicates are kept and called once per add.
     */
    private List<PasswordListener> listeners = new ArrayList<>();

    public static PasswordDialogFragment newInstance(SharedPreferences settings, String token) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.setPreferences(settings);
        fragment.setToken(token);
        return fragment;
    }

    public PasswordDialogFragment() {
        // Use this constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preferences == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get resources
        Resources res = getResources();

        // Get the message string from the prefs or use the default.
        String messageText = getPreferences().getString("EnterPasswordMessageText", "");
        // Empty or missing custom text falls back to the built-in message with the token formatted
        // in. Custom text instead has its pass_message_token placeholder replaced by the token.
        if(TextUtils.isEmpty(messageText)) {
            messageText = String.format(res.getString(R.string.pass_message), getToken());
        } else {
            messageText = messageText.replace(res.getString(R.string.pass_message_token), getToken());
        }

        // Get the title string from the prefs or use the default.
        String titleText = getPreferences().getString("EnterPasswordTitleText", "");
        if(TextUtils.isEmpty(titleText)) {
            titleText = res.getString(R.string.pass_title);
        }

        // Get the hint string from the prefs or use the default.
        String hintText = getPreferences().getString("EnterPasswordHintText", "");
        if(TextUtils.isEmpty(hintText)) {
            hintText = res.getString(R.string.pass_hint);
        }

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.enter_password_dialog,null);
        final EditText passwordEntry = (EditText) layout.findViewById(R.id.pass_text_entry);
        passwordEntry.setHint(hintText);
        ((TextView) layout.findViewById(R.id.pass_message_text)).setText(messageText);

        // Build the AlertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(titleText);
        alertDialogBuilder.setPositiveButton(R.string.pass_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Notify listeners that password has been entered.
                notifyPasswordEntered(passwordEntry.getText().toString());
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.pass_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Notify listeners that the dialog was cancelled.
                notifyCancelled();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside taps do not close it, so only the buttons or the back key end the dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the result of ArrayList.add, which is always true.
     */
    public boolean addListener(PasswordListener passwordListener) {
        return listeners.add(passwordListener);
    }

    /**
     * Notify listeners that the password was entered. Simply pass it along.
     */
    private void notifyPasswordEntered(String password) {
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).onPasswordEntered(password);
        }
    }

    /**
     * Notify listeners that the password was cancelled.
     */
    private void notifyCancelled() {
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).onPasswordCancelled();
        }
    }

    /**
     * Back key and other cancels report cancellation here. The negative button dismisses without
     * cancelling, so each path notifies only once.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        notifyCancelled();
    }
}
