/*
 * Stacks TextViews vertically with 10dp padding: each non-empty line given, then a rating line
 * when the average is above zero and a vote count when there are votes. All of them take
 * DetailTextColor, or a fixed colour in easy reader mode.
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

/**
 * A detail card of short lines: the record's subheadings (or a story's author and date), then its
 * average rating and its number of votes when it has them.
 */
public class ProfileCard extends LinearLayout {

	private static final int EASY_READER_COLOR = 0xFF50595F;

	/**
	 * Kept so that turning easy reader mode off restores the skin's colour.
	 */
	private final int textColor;

	public ProfileCard(Context context, String[] lines, double averageRating, int totalVotes,
			LowerCasePreferences settings, String prefix) {
		this(context, lines, averageRating, totalVotes, settings, prefix, false);
	}

	public ProfileCard(Context context, String[] lines, double averageRating, int totalVotes,
			LowerCasePreferences settings, String prefix, boolean easyReaderMode) {
		super(context);
		setOrientation(VERTICAL);
		int padding = AppHelper.dpToPx(10, context);
		setPadding(padding, padding, padding, padding);
		textColor = ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000"));
		if (lines != null) {
			for (String line : lines) {
				if (!StringUtils.isEmpty(line)) {
					addLine(line);
				}
			}
		}
		if (averageRating > 0) {
			addLine("Average rating: " + StringUtils.formatRating((float) averageRating));
		}
		if (totalVotes > 0) {
			// Exactly one vote gives the word vote; any other count above zero gives votes.
			addLine(StringUtils.formatCount(totalVotes) + (totalVotes == 1 ? " vote" : " votes"));
		}
		// Applied after every line is added, because the mode recolours only the children that
		// exist.
		setEasyReaderModeOn(easyReaderMode);
	}

	private void addLine(String text) {
		TextView line = new TextView(getContext());
		line.setText(text);
		line.setTextSize(16);
		addView(line);
	}

	public void setEasyReaderModeOn(boolean on) {
		// Casting each child to TextView holds as long as addLine is the only place that adds
		// views here.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(on ? EASY_READER_COLOR : textColor);
		}
	}
}
