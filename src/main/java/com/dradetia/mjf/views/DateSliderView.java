/*
 * Builds a horizontally scrolling bar of skin-styled buttons, one for each time-interval row of a
 * cursor, with left and right indicator images over a background image. The calls must come in
 * order. initialize looks up the child views, reads the colours and loads the skin images.
 * updateSliderBar creates the horizontal layout inside the scroll view. populateButtons then fills
 * that layout, selects the current interval and records its start and end dates. A button click
 * recolours every button, saves the clicked button's pixel offset as "scrollWidth" and reports the
 * interval to the DateSelectedListener. After each populate, the bar scrolls to the saved offset
 * once layout has finished. The AdapterView selection callbacks do nothing.
 */
package com.dradetia.mjf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.SkinButtonDrawable;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class DateSliderView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private RelativeLayout sliderBar;
    private LinearLayout sliderLayout;
    /**
     * A reference to this view, kept so that the anonymous global-layout listener can reach this
     * view's tree observer.
     */
    private DateSliderView sliderView;

    private DateSelectedListener sliderListener;

    private Drawable rightIndicator = null;
    private Drawable leftIndicator = null;

    /**
     * Read only as each button's side margin in dp. It is never assigned after its initial 0, so
     * buttons get no side margin.
     */
    private int selectedIndex = 0;

    /**
     * Kept as ARGB hex strings and parsed with ColorUtils.parseColor each time a button is
     * coloured.
     */
    private String buttonTextColor;
    private String buttonSelectedTextColor;
    private String skinPath;
    
    private HorizontalScrollView scrollView;

    /**
     * Dates of the row that matched currentTimeIntervalID in the last populateButtons. Clicks
     * leave them unchanged, and so does a populate in which no row matches.
     */
    protected long startDate;
    protected long endDate;
    
    private Context context;

    public interface DateSelectedListener {
        void onDateSelected(View view, long timeIntervalID, long startDate, long endDate);
    }

    public DateSliderView(Context context) {
        super(context);
        this.context = context;
        sliderView = this;
    }

    public DateSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sliderView = this;
    }
    
    public void initialize(LowerCasePreferences settings, String skinName) {
        // Pattern ".../skins/<skinName>/%1$s", formatted with an image file name such as
        // "back_filter.png".
        skinPath = new StringBuilder(StorageUtils.getDirectory(context, 
                "skins", false, true).getPath()).append("/").append(skinName).append("/%1$s").toString();
        setOrientation(LinearLayout.VERTICAL);
        scrollView = (HorizontalScrollView) findViewById(R.id.filter_scoll);
        sliderBar = (RelativeLayout) findViewById(R.id.slider_bar_layout);
        
        buttonTextColor = settings.getString("ButtonTextColor", "ff000000");
        buttonSelectedTextColor = settings.getString("ButtonTextSelectedColor", "ffffffff");
        
        // Both calls format skinPath, so they must come after it is assigned.
        loadIndicators();
        setBackgroundImage();
    }

    public void setBackgroundImage() {
        Resources res = EventApplication.getAppContext().getResources();
        
        ImageView backImage = (ImageView) findViewById(R.id.imagebackground);
        backImage.setImageDrawable(new BitmapDrawable(res, 
                String.format(skinPath, "back_filter.png")));
    }

    /**
     * Load the left and right indicator images from the skin folder.
     */
    public void loadIndicators() {
        Resources res = EventApplication.getAppContext().getResources();
        rightIndicator = new BitmapDrawable(res, 
                String.format(skinPath, "ind_slider_right.png"));
        leftIndicator = new BitmapDrawable(res, 
                String.format(skinPath, "ind_slider_left.png"));

        // Each new BitmapDrawable is a non-null object, so in practice this only requires that
        // initialize found the slider bar.
        if (leftIndicator != null && rightIndicator != null && sliderBar != null) {
            ((ImageView) findViewById(R.id.left_scroll)).setImageDrawable(leftIndicator);
            ((ImageView) findViewById(R.id.right_scroll)).setImageDrawable(rightIndicator);
        }
    }

    /**
     * Register the event listener to the calling activity.
     * @param listener the listener registered on the calling activity
     */
    public void setOnSliderBarChangeListener(DateSelectedListener listener) {
        sliderListener = listener;
    }

    public void updateSliderBar() {
        if(sliderBar != null) {
            // This local shadows the scrollView field, but it is looked up by the same id.
            ViewGroup scrollView = (ViewGroup) findViewById(R.id.filter_scoll);
            // The inner layout is created only while the scroll view is empty, so calling this
            // again reuses the existing layout.
            if (scrollView.getChildCount() == 0) {
                sliderLayout = new LinearLayout(context);
                sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
                sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 
                        LinearLayout.LayoutParams.MATCH_PARENT));
                scrollView.addView(sliderLayout);
            }
            sliderBar.setVisibility(View.VISIBLE);
        } else {
            // Without a slider bar, the whole view is removed from the layout.
            setVisibility(View.GONE);
        }
        requestLayout();
    }

    /**
     * Populate the list of buttons that make up the tabbed style selector bar.
     * The buttons are built from the [Name] {_id} {StartDate} {EndDate}
     * columns of the given cursor.
     * @param timeIntervals from which to populate the different dates
     * @param currentTimeIntervalID the currentTimeIntervalID needed for selection
     * @param settings The default preferences
     */
    public void populateButtons(Cursor timeIntervals,long currentTimeIntervalID, LowerCasePreferences settings) {
        // Clear existing:
        sliderLayout.removeAllViews();
        // sliderLayout, cleared just above, must already exist from updateSliderBar. A null cursor
        // hides the bar, while an empty cursor leaves it visible with no buttons.
        if(timeIntervals != null) {
            if(timeIntervals.moveToFirst()) {
                do {
                    Button slideButton = new Button(context);
                    slideButton.setText(timeIntervals.getString(timeIntervals.getColumnIndex("Name")));
                    // The colour is set after the text appearance so that the skin colour
                    // overrides any colour the style sets.
                    slideButton.setTextAppearance(context , R.style.slider_bar_filter_text);
                    slideButton.setTextColor(ColorUtils.parseColor(buttonTextColor));
                    slideButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The values are read from tags set when the button was built, because
                            // the cursor has moved past this row by the time of a click.
                            Long timeIntervalID = (Long) v.getTag(R.id.tag_time_interval_id);
                            Long timeIntervalStartDate = (Long) v.getTag(R.id.tag_time_interval_startdate);
                            Long timeIntervalEndDate = (Long) v.getTag(R.id.tag_time_interval_enddate);
                            
                            Button button;
                            // widthPos sums the widths of the buttons before the clicked one. For
                            // example, widths of 100, 120 and 90 with the third button clicked
                            // store 220.
                            int widthPos = 0;
                            for (int i = 0; i < sliderLayout.getChildCount(); i++) {

                                button = (Button) sliderLayout.getChildAt(i);
                                if(((Long)button.getTag(R.id.tag_time_interval_id)) == timeIntervalID ) {
                                    button.setSelected(true);
                                    button.setTextColor(ColorUtils.parseColor(buttonSelectedTextColor));
                                    // commit writes the offset synchronously; populateButtons
                                    // reads it back when it scrolls.
                                    settings.edit().putInt("scrollWidth", widthPos).commit();
                                } else {
                                    button.setTextColor(ColorUtils.parseColor(buttonTextColor));
                                    button.setSelected(false);
                                    widthPos +=button.getWidth();
                                }
                            }
                            if(sliderListener != null) {
                                sliderListener.onDateSelected(v, timeIntervalID, timeIntervalStartDate, timeIntervalEndDate);
                            }
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(AppHelper.dpToPx(selectedIndex, context), 0, AppHelper.dpToPx(selectedIndex, context), 0);
                    slideButton.setLayoutParams(layoutParams);
                    slideButton.setPadding(0, 0, 0, 0); // This negates any potential padding
                    slideButton.setBackgroundDrawable(new SkinButtonDrawable(context, skinPath));
                    long timeIntervalID = timeIntervals.getLong(timeIntervals.getColumnIndex("_id"));
                    long timeIntervalStartDate = timeIntervals.getLong(timeIntervals.getColumnIndex("StartDate"));
                    long timeIntervalEndDate = timeIntervals.getLong(timeIntervals.getColumnIndex("EndDate"));
                    // The first row is selected by default. If a later row matches
                    // currentTimeIntervalID, child 0 is deselected below. If the first row itself
                    // matches, child 0 does not exist yet, so nothing is deselected. Example: for
                    // ids 5, 6 and 7 with current id 6, the button for 5 is selected and then
                    // cleared when 6 is added.
                    if(timeIntervals.isFirst()) {
                        slideButton.setSelected(true);
                    }
                    if(timeIntervalID == currentTimeIntervalID) {
                        slideButton.setSelected(true);
                        slideButton.setTextColor(ColorUtils.parseColor(buttonSelectedTextColor));
                        if(sliderLayout.getChildAt(0) != null) {
                            sliderLayout.getChildAt(0).setSelected(false);
                        }
                        startDate = timeIntervalStartDate;
                        endDate = timeIntervalEndDate;
                    }
                    slideButton.setTag(R.id.tag_time_interval_id, Long.valueOf(timeIntervalID));
                    slideButton.setTag(R.id.tag_time_interval_startdate, Long.valueOf(timeIntervalStartDate));
                    slideButton.setTag(R.id.tag_time_interval_enddate, Long.valueOf(timeIntervalEndDate));
                    sliderLayout.addView(slideButton);
                } while(timeIntervals.moveToNext());
                // The scroll waits for a global-layout callback because button widths and the
                // scroll range are only known after layout. The listener removes itself on its
                // first call, so the scroll happens once per populate.
                final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if(viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // Below API level 16 only removeGlobalOnLayoutListener exists;
                            // removeOnGlobalLayoutListener was added in 16.
                            if(Build.VERSION.SDK_INT < 16) {
                                sliderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                sliderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            scrollView.smoothScrollTo(settings.getInt("scrollWidth", 0), 0);
                        }
                    });
                }
            }
        } else {
            sliderBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {        
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Requires that updateSliderBar has already created sliderLayout.
     */
    public int getNumSlidebarChildren() {
        return sliderLayout.getChildCount();
    }

    public LinearLayout getmScrollLayout() {
        return sliderLayout;
    }
    
    /**
     * @return the start date of the selected time interval
     */
    public long getCurrentStartDate() {
        return startDate;
    }
    
    /**
     * @return the end date of the selected time interval
     */
    public long getCurrentEndDate() {
        return endDate;
    }
}
