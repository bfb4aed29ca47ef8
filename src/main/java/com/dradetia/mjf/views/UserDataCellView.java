/*
 * Shows a favorite toggle with its count, plus vote and rating summaries, for one item. All parts
 * come from a single inflated layout and are looked up, and mostly made visible, only when their
 * setters first need them. A click on the favorite image flips its selected state, adjusts the
 * shown count, saves through the inherited saveUserData, tells the registered FavoriteListeners
 * and recolours the count text. Touch interception only records whether a touch lies inside this
 * view, and onClick acts only when it did.
 */
package com.dradetia.mjf.views;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.drawables.BookmarkDrawable;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDataCellView extends ContentController implements View.OnClickListener {
	/**
	 * Told after each favorite toggle, with the new selected state.
	 */
	public interface FavoriteListener {
		public void onFavoriteChanged(boolean isSelected);
	}

	protected ImageView favoriteImage;
	protected FrameLayout favoriteLayout;
	protected TextView favoriteText;

	protected ImageView votesImage;
	protected LinearLayout votesLayout;
	protected TextView votesText;

	protected ImageView ratingsImage;
	protected LinearLayout ratingsLayout;
	protected TextView ratingsText;

	/**
	 * Set by onInterceptTouchEvent for every touch and read by onClick.
	 */
	protected boolean touchInside;

	protected int voteTotal;
	protected float averageRating;
	protected int favoriteTotal;

	protected boolean bookmarked;

	/**
	 * Created in initViews, so listeners can be added only after construction has finished.
	 */
	private List<FavoriteListener> listeners;

	protected static final LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

	public UserDataCellView(Context context, LowerCasePreferences settings,
			String skinPath, DataType dataType, int dataTypeIndex) {
		super(context, settings, skinPath, -1L, dataType, dataTypeIndex);
		initViews();

	}

	protected void initViews() {
		setLayoutParams(cellLayoutParams);
		setOrientation(LinearLayout.VERTICAL);

		inflate(getContext(), R.layout.userdata_cell, this);

		listeners = new ArrayList<FavoriteListener>();

	}

	@Override
	public void populateValues(ContentValues values) {
		// Writes 1 when the favorite image is visible and selected, otherwise 0, including when
		// the favorite views were never set up.
		values.put("Favorite", isFavorite() ? 1 : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = Math.round(ev.getRawX());
		int y = Math.round(ev.getRawY());

		int[] loc = new int[2];

		getLocationInWindow(loc);

		// Only remembers whether the touch lies within this view; the event is never intercepted
		if (x >= loc[0] && x <= loc[0] + getMeasuredWidth() && y >= loc[1]
				&& y <= loc[1] + getMeasuredHeight()) {
			touchInside = true;
		} else {
			touchInside = false;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once the favorite views exist, every touch on this view is passed to the favorite image
		// and consumed, so a touch anywhere in the cell can reach the image's click handling.
		if (favoriteImage != null) {
			favoriteImage.onTouchEvent(event);
			return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (favoriteImage != null && (touchInside)) {
			favoriteImage.setSelected(!favoriteImage.isSelected());

			if (isFavoriteTextVisible()) {
				// The count is adjusted after the toggle, so isFavorite already gives the new
				// state: a total of 3 becomes 4 when the item turns favorite and 2 when it stops.
				setFavoriteTotal(getFavoriteTotal()
						+ (isFavorite() ? (1) : (-1)));
			}

			// Saves before notifying, so listeners run after the new state has been handed to
			// saveUserData.
			saveUserData();

			notifyListeners();
			refreshFavoriteTextColor();

		}

	}

	public boolean isBookmarked() {
		return bookmarked;
	}

	/**
	 * Only redraws when the favorite image already exists; otherwise ensureFavoriteViews uses the
	 * stored flag when it creates the image.
	 */
	public void setBookmark(boolean bookmarked) {
		this.bookmarked = bookmarked;

		if (favoriteImage != null) {
			BookmarkDrawable drawable = new BookmarkDrawable(getContext(),
					getSkinPath(), bookmarked);
			favoriteImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Checks if a favorite has been selected.
	 * 
	 * @return True if the favorite is selected, otherwise false.
	 */
	public boolean isFavorite() {
		if (favoriteImage != null
				&& favoriteImage.getVisibility() == View.VISIBLE) {
			return favoriteImage.isSelected();
		} else {
			return false;
		}
	}

	/**
	 * Sets the state without changing the count, saving or notifying listeners, unlike a click.
	 */
	public void setFavorited(boolean isFavorited) {
		ensureFavoriteViews();
		favoriteImage.setSelected(isFavorited);
		refreshFavoriteTextColor();

	}

	/**
	 * Looks up and shows the favorite layout and image only once, and registers this view as the
	 * image's click listener so clicks reach onClick.
	 */
	public void ensureFavoriteViews() {
		if (favoriteLayout == null) {
			favoriteLayout = (FrameLayout) findViewById(R.id.userdata_favorite_layout);
			favoriteLayout.setVisibility(VISIBLE);
		}

		if (favoriteImage == null) {
			favoriteImage = (ImageView) findViewById(R.id.userdata_favorite_image);
			BookmarkDrawable drawable = new BookmarkDrawable(getContext(),
					getSkinPath(), isBookmarked());
			favoriteImage.setImageDrawable(drawable);
			favoriteImage.setOnClickListener(this);
			favoriteImage.setVisibility(VISIBLE);
		}
	}

	protected void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onFavoriteChanged(isFavorite());
		}
	}

	public boolean addListener(FavoriteListener listener) {
		return listeners.add(listener);

	}

	public boolean isFavoriteTextVisible() {
		return favoriteText != null && favoriteText.getVisibility() == VISIBLE;
	}

	public int getFavoriteTotal() {
		return favoriteTotal;
	}

	/**
	 * Negative totals are stored as 0, and a total of 0 shows empty text rather than "0"; e.g. -1
	 * stores 0 and clears the text.
	 */
	public void setFavoriteTotal(int total) {
		favoriteTotal = total;
		ensureFavoriteText();

		if (total <= 0) {
			favoriteTotal = 0;
			favoriteText.setText("");

		} else {

			favoriteText.setText(StringUtils.formatCount(total));
		}

	}

	/**
	 * Also sets up the favorite image, since the count text is only shown together with it.
	 */
	public void ensureFavoriteText() {
		ensureFavoriteViews();

		if (favoriteText == null) {
			favoriteText = (TextView) findViewById(R.id.userdata_favorite_text);

			favoriteText.setTextColor(getFavoritesTextColor());
			favoriteText.setVisibility(VISIBLE);
		}
	}

	public int getFavoritesTextColor() {
		return isFavorite() ? getFavoritedTextColor()
				: getUnfavoritedTextColor();
	}

	public int getFavoritedTextColor() {
		return ColorUtils.parseColor(getSettings().getString(
				"ButtonTextSelectedColor", ""));
	}

	public int getUnfavoritedTextColor() {
		return ColorUtils.parseColor(getSettings().getString("ButtonTextColor", ""));
	}

	/**
	 * Looks the text view up again on each call, so it works even before ensureFavoriteText has
	 * cached it.
	 */
	public void refreshFavoriteTextColor() {

		favoriteText = (TextView) findViewById(R.id.userdata_favorite_text);
		favoriteText.setTextColor(getFavoritesTextColor());

	}

	public int getVoteTotal() {
		return voteTotal;
	}

	/**
	 * A total of zero or less hides the whole votes area instead of showing an empty count.
	 */
	public void setVoteTotal(int total) {
		voteTotal = total;
		ensureVotesViews();

		if (total > 0) {
			votesText.setText(StringUtils.formatCount(total));
			votesLayout.setVisibility(View.VISIBLE);
		} else {
			votesLayout.setVisibility(View.GONE);
			votesText.setText("");
		}

	}

	public void ensureVotesViews() {
		if (votesLayout == null) {
			votesLayout = (LinearLayout) findViewById(R.id.userdata_votes_layout);
		}

		if (votesImage == null) {
			votesImage = (ImageView) findViewById(R.id.userdata_votes_image);
			votesImage.setImageDrawable(getVotesImage());
		}

		if (votesText == null) {
			votesText = (TextView) findViewById(R.id.userdata_votes_text);

			votesText.setTextColor(getVotesTextColor());
		}
	}

	public int getVotesTextColor() {
		return ColorUtils.parseColor(getSettings().getString("CellTextColor",
				"FF40FF00"));
	}

	/**
	 * Uses the skin's voting icon scaled to the screen density when it decodes, otherwise the
	 * bundled drawable.
	 */
	public Drawable getVotesImage() {
		BitmapDrawable bmDrawable = new BitmapDrawable(getResources(), String
				.format(getSkinPath(), "icon_list_voting.png"));
		Drawable dr = null;

		if (bmDrawable.getBitmap() != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			bmDrawable.setTargetDensity(metrics);

			dr = bmDrawable;

		} else {
			dr = getResources().getDrawable(R.drawable.list_voting);
		}

		return dr;
	}

	public float getAverageRating() {
		return averageRating;
	}

	/**
	 * A rating of zero or less hides the ratings area; positive ratings are formatted by
	 * StringUtils.formatRating.
	 */
	public void setAvgRating(float rating) {
		averageRating = rating;
		ensureRatingsViews();

		if (rating > 0) {
			ratingsText.setText(StringUtils.formatRating(rating));
			ratingsLayout.setVisibility(View.VISIBLE);
		} else {
			ratingsLayout.setVisibility(View.GONE);
			ratingsText.setText("");
		}

	}

	public void ensureRatingsViews() {
		if (ratingsLayout == null) {
			ratingsLayout = (LinearLayout) findViewById(R.id.userdata_ratings_layout);
		}

		if (ratingsImage == null) {
			ratingsImage = (ImageView) findViewById(R.id.userdata_ratings_image);
			ratingsImage.setImageDrawable(getRatingsImage());
		}

		if (ratingsText == null) {
			ratingsText = (TextView) findViewById(R.id.userdata_ratings_text);

			ratingsText.setTextColor(getRatingsTextColor());
		}
	}

	public int getRatingsTextColor() {
		return ColorUtils.parseColor(getSettings().getString("CellTextColor",
				"FF40FF00"));
	}

	/**
	 * Same rule as getVotesImage, using the skin's ratings icon or the bundled ratings drawable.
	 */
	public Drawable getRatingsImage() {
		BitmapDrawable bmDrawable = new BitmapDrawable(getResources(), String
				.format(getSkinPath(), "icon_list_ratings.png"));
		Drawable dr = null;
		if (bmDrawable.getBitmap() != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			bmDrawable.setTargetDensity(metrics);
			dr = bmDrawable;
		} else {
			dr = getResources().getDrawable(R.drawable.list_ratings);
		}

		return dr;
	}

}
