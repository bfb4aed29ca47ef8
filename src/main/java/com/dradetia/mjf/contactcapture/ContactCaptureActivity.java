/*
 * Sets up the contact capture screen. It inflates the layout, paints the skin background, and
 * configures the action bar from two inputs: the intent's initial-presentation extra and the
 * MenuType setting. Every resume writes a FirstShown flag to settings. On destroy it releases the
 * root view before tearing down. The fragment reads the public initialPresentation field from this
 * activity, so the field is assigned in onCreate.
 */
package com.dradetia.mjf.contactcapture;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class ContactCaptureActivity extends BaseFragmentActivity
{
    /**
     * Copied from the intent extra in onCreate. ContactCaptureFragment reads it by casting its
     * host, and uses it to decide whether to add its own Later button.
     */
    protected boolean initialPresentation;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setFlurryEventName("Contact Capture");

        Bundle args = getIntent().getExtras();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_capture_activity);

        View root = findViewById(R.id.contact_capture_layout_root);
        // The skin path format has the file name substituted in by String.format, giving the full
        // path of the background image.
        root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_menu.png")));

        setRootView(root);

        // A missing extra defaults to false, which means the screen behaves like a normal visit
        // with an up button and a title.
        initialPresentation = args.getBoolean("ContactCaptureActivity.InitialPresentation", false);

        int menuType = getSettings().getInt("MenuType", 1);
        // menu type 2 is the header menu
        boolean hasHeaderMenu = (menuType == 2);

        // Example: initialPresentation true with MenuType 1 hides the bar entirely. With MenuType
        // 2 the bar stays but has no up button or title. When initialPresentation is false, the
        // bar always shows.
        boolean showActionBar = hasHeaderMenu || !initialPresentation;
        boolean showUpButton = !initialPresentation;
        // The title needs both a non-initial visit and the HideTitles general flag unset.
        boolean showTitle = !initialPresentation && !LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles);

        if (!showActionBar) {
            // going to show our own Later button instead
            getSupportActionBar().hide();
        }
        else {
            // set the action bar colors
            getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_title.png")));

            // show up button
            if (showUpButton) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            else {
                // During initial presentation the home icon is hidden, so the only ways out are
                // the fragment's Later button or submitting.
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            if (showTitle) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                // If ContactCaptureTitle is absent, the action bar title is empty.
                getSupportActionBar().setTitle(getSettings().getValueOr("ContactCaptureTitle", ""));
                // The default colour string has no leading '#'. It is handed to
                // ColorUtils.parseColor as is.
                setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
            }
            else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // commit writes synchronously, on every resume rather than just the first.
        getSettings()
            .edit()
                .putBoolean("ContactCaptureActivity.FirstShown", true)
                    .commit();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The root view is released before super.onDestroy, and the reference is then cleared so
        // the view is not held after destruction.
        if (getRootView() != null) {
            AppHelper.releaseView(getRootView());
        }
        setRootView(null);
        super.onDestroy();

        // Asks SQLite to free memory it holds but does not need.
        SQLiteDatabase.releaseMemory();
    }

    @Override
    protected boolean hasOptionsMenu() {
        // Enables the options menu so that taps on the up button reach onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The up/home item just finishes this activity, returning to whatever started it
            // rather than to a declared parent.
            case android.R.id.home:
                finish();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected boolean showsScheduleAction()
    {
        // Opts this screen out of the base activity's schedule action.
        return false;
    }
}
