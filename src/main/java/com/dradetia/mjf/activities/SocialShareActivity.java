/*
 * Shares a text message through the system share chooser and then closes itself. With no link the
 * message is sent straight to the chooser; with a link the text "message - link" is built, a
 * progress dialog is shown, and a background task hands back the send intent, at which point the
 * dialog is dismissed and the chooser opened. The screen itself only shows a skinned background.
 */
package com.dradetia.mjf.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.tasks.BaseAsyncTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.StringUtils;

/**
 * Activity for displaying the social sharing interface.
 * This activity will kick off the social sharing process and finish.
 */
public class SocialShareActivity extends BaseFragmentActivity {
    private String message;
    private String link;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);
        setFlurryEventName("Social");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.social_share);

        Bundle bundle = getIntent().getExtras();
        // Without extras both fields stay null, which takes the no-link branch below.
        if (bundle != null) {
            message = bundle.getString("com.dradetia.message");
            link = bundle.getString("com.dradetia.link");
        }

        Resources resources = getResources();
        View layoutRoot = findViewById(R.id.social_layout_root);
        // The background is a bitmap file found by filling "back_detail.png" into the skin path
        // format.
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(resources,
                String.format(getSkinPathFormat(), "back_detail.png")));
        setRootView(layoutRoot);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.setType("text/plain");

        // A blank link shares the message alone at once, so no dialog is created and
        // progressDialog stays null.
        if (StringUtils.isBlank(link)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
            finish();
        } else {
            // Show a progress dialog while the message is prepared.
            progressDialog = ProgressDialog.show(SocialShareActivity.this, "",
                "Preparing message...", true, true);

            // For message "Great talk" and link L the shared text is "Great talk - L"; with a
            // blank message it is just L.
            StringBuilder builder = new StringBuilder();

            if (!StringUtils.isBlank(message)) {
                builder.append(message);
                builder.append(" - ");
            }

            builder.append(link);
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

            // The task result is cast to an Intent in onPostExecute and opened in the chooser.
            new ShareLoader().execute(new Intent[]{sendIntent});
        }
    }

    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.trackPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.trackStop(this);
    }

    @Override
    protected void onDestroy() {
        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        // Asks SQLite to free memory it does not need after the base teardown.
        SQLiteDatabase.releaseMemory();
        AnalyticsHelper.trackDestroy(this);
    }

    /*
     * Options Menu
     */

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }

    /*
     * Functional Implementaion methods.
     */

    private class ShareLoader extends BaseAsyncTask {
        @Override
        protected void onPostExecute(Object result) {
            showShareChooser((Intent) result);
        }

        protected void showShareChooser(Intent intent) {
            // The dialog is dismissed first, then the chooser is started and this activity
            // finishes.
            if (SocialShareActivity.this.progressDialog != null &&
                SocialShareActivity.this.progressDialog.isShowing()) {
                SocialShareActivity.this.progressDialog.dismiss();
            }

            SocialShareActivity.this.startActivity(
                Intent.createChooser(intent, "Share via"));
            finish();
        }
    }
}
