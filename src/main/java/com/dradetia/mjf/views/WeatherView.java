/*
 * Shows a weather header inflated from a layout: temperature and city text drawn over a background
 * image. Callers push data in through the setters. One text color from preferences is applied to
 * both labels. Tapping anywhere on the view opens a WeatherPopupFragment for the selected
 * instance, skin and time zone, using the FragmentManager passed in at construction.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.WeatherPopupFragment;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.util.TimeZone;

public class WeatherView extends RelativeLayout {
    private Context context;

    private TextView temperatureView;

    private TextView locationView;

    private LogoImageView backgroundImage;

    private LowerCasePreferences prefs;

    private FragmentManager fragmentManager;

    public WeatherView(Context context, LowerCasePreferences preferences, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.prefs = preferences;
        this.fragmentManager = fragmentManager;
        LayoutInflater.from(context).inflate(R.layout.menu_sliding_weather, this);
        backgroundImage = (LogoImageView) findViewById(R.id.weather_background);
        temperatureView = (TextView) findViewById(R.id.menu_weather_temperature);
        locationView = (TextView) findViewById(R.id.menu_weather_city);
        // Defaults to opaque white when the preference is missing.
        String settingTextColor = preferences.getString(
                "WeatherTextColor",
                "#ffffffff");
        int textColor = ColorUtils.parseColor(settingTextColor);
        temperatureView.setTextColor(textColor);
        locationView.setTextColor(textColor);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the device's default time zone ID if none has been stored for the
                // selected instance.
                String timeZoneId = prefs.getString(
                        "Selected_InstanceTimeZone",
                        TimeZone.getDefault().getID());
                // Skin and instance ID are read at tap time, so the popup follows the current
                // selection rather than the one at construction.
                new WeatherPopupFragment(getContext(), getInstanceID(), prefs, getSkin(), timeZoneId)
                        .show(fragmentManager, "weather_fragment");
            }
        });
    }

    public void setTemperature(String temperature) {
        temperatureView.setText(temperature);
    }

    public void setLocation(String location) {
        locationView.setText(location);
    }

    /**
     * The argument is a file base name: "sunny" loads "<folder>/weather/sunny.png".
     * BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded.
     */
    public void setBackgroundImage(String path) {
        File weatherFolder = StorageUtils.getDirectory(context, true);
        Bitmap photo = BitmapFactory.decodeFile(String.format("%1$s/weather/%2$s.png",
                weatherFolder.getPath(), path));
        Drawable drawable =new BitmapDrawable(getResources(), photo);
        backgroundImage.setBackgroundDrawable(drawable);
    }

    private String getSkin()
    {
        return LowerCasePreferences.getSelectedSkin(getContext());
    }

    protected long getInstanceID()
    {
        return Instance.getSelectedInstanceId(prefs);
    }
}
