/*
 * A five-star control for a record's rating with an optional average label below it. A user change
 * calls saveUserData, and populateValues supplies the bar's current value under Rating.
 */
package com.dradetia.mjf.views;

import android.content.ContentValues;
import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

/**
 * The user's rating of a record, one to five stars, saved to its UserData as it is set; the
 * average of all ratings shows beside it.
 */
public class RatingsEditView extends ContentController implements RatingBar.OnRatingBarChangeListener {

	private final RatingBar ratingBar;

	public RatingsEditView(Context context, LowerCasePreferences settings, String skinName, long id, DataType type,
			int index, float rating, double averageRating) {
		super(context, settings, skinName, id, type, index);
		setOrientation(VERTICAL);
		int padding = AppHelper.dpToPx(10, context);
		setPadding(padding, padding, padding, padding);
		ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		// The starting rating is set before the listener is attached, so building the view never
		// triggers a save.
		ratingBar.setRating(rating);
		ratingBar.setOnRatingBarChangeListener(this);
		addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// A zero or negative average leaves the label out. An average of 4.5 shows as "Average
		// rating: 4.5", as the detail test checks.
		if (averageRating > 0) {
			TextView average = new TextView(context);
			average.setText("Average rating: " + StringUtils.formatRating((float) averageRating));
			average.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000")));
			addView(average);
		}
	}

	@Override
	public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
		// Only user changes save. A setRating call from code reports fromUser false and stores
		// nothing.
		if (fromUser) {
			saveUserData();
		}
	}

	@Override
	public void populateValues(ContentValues values) {
		values.put("Rating", ratingBar.getRating());
	}
}
