/*
 * Shows the days, hours and minutes left until a date read from preferences, with a skin image
 * above the numbers. initialize must be called first. It builds the skin path pattern, sizes and
 * loads the image, colours the unit labels, and creates and starts a CountdownTimer with this view
 * as its CountdownListener. Through that interface the timer later calls updateCountdown with new
 * values or hide. Once the timer exists, it is stopped when the view leaves the window and started
 * again when the view is reattached.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.CountdownTimer;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.io.FileNotFoundException;

public class CountdownView extends LinearLayout implements ActivityContracts.CountdownListener{
    
    CountdownTimer timer;
    
    Context context;
    
    /**
     * Read from the "CountdownDate" preference with a default of 0, and handed unchanged to
     * CountdownTimer.create.
     */
    int targetDate;
    
    LogoImageView logoImage;

    LowerCasePreferences settings;
    
    String skinPath;
    
    TextView daysValue;
    TextView daysLabel;
    TextView hoursValue;
    TextView hoursLabel;
    TextView minsValue;
    TextView minsLabel;
    
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CountdownView(Context context) {        
        super(context);
        this.context = context;
    }

    public void initialize(LowerCasePreferences settings, String skinName) {
        this.settings = settings;
        // Produces ".../skins/<skinName>/%1$s". Formatting it with "back_countdown.png" for a skin
        // named "blue" gives ".../skins/blue/back_countdown.png".
        this.skinPath = new StringBuilder(StorageUtils.getDirectory(context, 
                "skins", false, true).getPath()).append("/").append(skinName).append("/%1$s").toString();
        this.targetDate = this.settings.getInt("CountdownDate", 0);
        this.logoImage = (LogoImageView) findViewById(R.id.countdown_timer_image);
        
        String path = String.format(this.skinPath, "back_countdown.png");
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills outWidth and outHeight without
            // allocating the bitmap's pixels.
            opts.inJustDecodeBounds = true;
            
            AppHelper.decodeBounds(path, opts);
            // The image fills the parent's width, and its height is the file's pixel height passed
            // through AppHelper.scaleForDensity.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppHelper.scaleForDensity(opts.outHeight, context));
            logoImage.setLayoutParams(params);
            logoImage.setImageDrawable(new BitmapDrawable(getResources(), path));

            logoImage.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException e) {
            // If the background file cannot be found, the image is removed from the layout instead
            // of leaving an empty row.
            logoImage.setVisibility(View.GONE);
        }
        this.daysValue = (TextView) findViewById(R.id.countdown_timer_text_days);
        this.daysLabel = (TextView) findViewById(R.id.countdown_timer_text_days_label);
        // Only the unit labels take "CountdownTextColor", a hex string defaulting to "FFFFFF"; the
        // number views keep their layout colour.
        this.daysLabel.setTextColor(ColorUtils.parseColor(this.settings.getString("CountdownTextColor", "FFFFFF")));
        this.hoursValue = (TextView) findViewById(R.id.countdown_timer_text_hours);
        this.hoursLabel = (TextView) findViewById(R.id.countdown_timer_text_hours_label);
        this.hoursLabel.setTextColor(ColorUtils.parseColor(this.settings.getString("CountdownTextColor", "FFFFFF")));
        this.minsValue = (TextView) findViewById(R.id.countdown_timer_text_mins);
        this.minsLabel = (TextView) findViewById(R.id.countdown_timer_text_mins_label);
        this.minsLabel.setTextColor(ColorUtils.parseColor(this.settings.getString("CountdownTextColor", "FFFFFF")));
        this.timer = CountdownTimer.create(this.context, this.targetDate, this);
        // Starts at once, because onAttachedToWindow only starts a timer that already exists.
        this.timer.start();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is null until initialize has run, so attaching an uninitialized view does
        // nothing here.
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stopped before the superclass detaches the view; onAttachedToWindow starts it again
            // if the view returns.
            timer.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void hide() {
        // GONE also removes the view's space from the layout, not just its drawing.
        setVisibility(View.GONE);
        invalidate();
    }

    @Override
    public void updateCountdown(String[] values, long targetDate) {
        Resources res = context.getResources();
        this.daysValue.setText(values[0]);
        
        this.daysLabel.setText(res.getQuantityText(
                R.plurals.countdownDays, Integer.parseInt(values[0])));
        this.hoursValue.setText(values[1]);
        this.hoursLabel.setText(res.getQuantityText(
                R.plurals.countdownHours, Integer.parseInt(values[1])));
        this.minsValue.setText(values[2]);
        this.minsLabel.setText(res.getQuantityText(
                R.plurals.countdownMinutes, Integer.parseInt(values[2])));
    }
}
