package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.StringUtils;

/**
 * Stand-in for the Facebook sign-in, which is not rebuilt here: it asks for the name to sign in
 * with and stores the session the app reads back ("facebook-session": a token for that name that
 * does not expire). No Facebook service is contacted.
 */
public class LoginPromptDialog extends DialogFragment {

	/** which: the screen that asks (0 for the photo share); kept with the dialog. */
	public static LoginPromptDialog newInstance(int which) {
		LoginPromptDialog dialog = new LoginPromptDialog();
		Bundle args = new Bundle();
		args.putInt("which", which);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText name = new EditText(getActivity());
		name.setHint(R.string.login_prompt_hint);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.login_prompt_title)
				.setView(name)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.login_prompt_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String user = name.getText().toString().trim();
						if (!StringUtils.isEmpty(user)) {
							getActivity().getSharedPreferences("facebook-session", 0).edit()
									.putString("access_token", "session-" + user).putLong("expires_in", 0L).commit();
						}
					}
				})
				.create();
	}
}
