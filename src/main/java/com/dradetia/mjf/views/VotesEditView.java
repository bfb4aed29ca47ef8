/*
 * A vote toggle for one record. The button asks the host, through VoteChangeListener, to show a
 * confirmation. Only the dialog's positive answer flips the vote between 0 and 1, updates the
 * button text and calls saveUserData, and populateValues reports the current vote under Vote.
 */
package com.dradetia.mjf.views;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.AlertListener;
import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.dialogs.ConfirmDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

/**
 * The user's vote for a record: the button casts or takes back the vote after a confirmation that
 * the host shows, and the vote is saved to the record's UserData. The total of votes shows below.
 */
public class VotesEditView extends ContentController implements View.OnClickListener {

	/** Shows the confirmation dialogs of the control. */
	public interface VoteChangeListener {
		void showDialog(DialogFragment dialog, String tag);
	}

	private final String title;
	private final VoteChangeListener changeListener;
	private final Button voteButton;
	/**
	 * A value of 1 means cast. Any other value counts as not cast and becomes 1 on the next
	 * confirmed toggle.
	 */
	private int vote;

	public VotesEditView(Context context, LowerCasePreferences settings, String skinName, long id, DataType type,
			int index, String title, int vote, int totalVotes, VoteChangeListener listener) {
		super(context, settings, skinName, id, type, index);
		this.title = title;
		this.vote = vote;
		this.changeListener = listener;
		setOrientation(VERTICAL);
		int padding = AppHelper.dpToPx(10, context);
		setPadding(padding, padding, padding, padding);
		voteButton = new Button(context);
		voteButton.setText(vote == 1 ? R.string.vote_remove : R.string.vote_cast);
		voteButton.setOnClickListener(this);
		addView(voteButton);
		TextView total = new TextView(context);
		// The label is singular only for a total of exactly 1. It is set once here, so a later
		// toggle changes the button text but not this count.
		total.setText(StringUtils.formatCount(totalVotes) + (totalVotes == 1 ? " vote" : " votes"));
		total.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000")));
		addView(total);
	}

	@Override
	public void onClick(View v) {
		// The message is chosen from the state before the toggle, so a cast vote asks about
		// removing it and an uncast one asks about casting. The title fills the string's format
		// argument.
		String message = getResources().getString(vote == 1 ? R.string.vote_remove_message : R.string.vote_cast_message, title);
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getResources().getString(R.string.vote_title),
				message, getResources().getString(android.R.string.ok), getResources().getString(android.R.string.cancel));
		dialog.setAlertListener(new AlertListener() {
			@Override
			public void onPositiveClick() {
				// For example, with vote 0 a confirm makes vote 1 and switches the button to the
				// remove text before saving. A cancel reaches no listener here and changes
				// nothing.
				vote = vote == 1 ? 0 : 1;
				voteButton.setText(vote == 1 ? R.string.vote_remove : R.string.vote_cast);
				saveUserData();
			}
		});
		// The detail test finds this dialog by the tag "vote".
		changeListener.showDialog(dialog, "vote");
	}

	@Override
	public void populateValues(ContentValues values) {
		values.put("Vote", vote);
	}
}
