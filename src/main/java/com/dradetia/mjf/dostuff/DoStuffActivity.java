/*
 * Lets the user copy favorite events between the device and a remote account. Pulling replaces
 * local favorites with the account's upcoming events, and pushing uploads every event plus the
 * local favorites as votes. Each button opens a confirm dialog whose positive callback shows a
 * progress dialog and calls startSync with 1 (pull) or 2 (push). startSync records the direction
 * in syncMode, builds a SyncRequest and starts a background task that reports back through
 * onSyncResult. onSyncResult reads syncMode to decide how to interpret the reply, so the direction
 * of the last startSync call decides the handling.
 */
package com.dradetia.mjf.dostuff;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.activities.ActivityContracts.AlertListener;
import com.dradetia.mjf.activities.ActivityContracts.SyncResultListener;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.dialogs.ConfirmDialogFragment;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.drawables.ButtonBackgroundDrawable;
import com.dradetia.mjf.models.SyncRequest;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.sociallogin.SocialLoginPrefs;

import com.analytics.tracking.AnalyticsHelper;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class DoStuffActivity extends BaseFragmentActivity implements SyncResultListener {
    /**
     * Created once in onCreate and reused by every pull result to build a fresh parser.
     */
    private MappingJsonFactory jsonFactory;
    /**
     * Both are only set and read while a pull result is parsed in onSyncResult; nothing keeps them
     * between results.
     */
    private JsonNode rootNode;
    private JsonParser jp;
    private ProgressDialog progressDialog;
    /**
     * Refreshed in every onResume; startSync reads userId but reads the Facebook flag from
     * settings again.
     */
    private String userId;
    private Boolean useFacebook;
    private Button pullButton;
    private Button pushButton;
    private TextView pullText;
    private TextView pushText;

    /**
     * The modes the activity can be in.
     */
    private enum SyncMode {
        Pull,
        Push,
        None
    }

    /**
     * Stays None until the first startSync; a non-null result that arrives in None mode matches
     * neither branch of onSyncResult and shows no dialog.
     */
    private SyncMode syncMode = SyncMode.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);
        setFlurryEventName("Synce");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync);

        View root = findViewById(R.id.sync_layout_root);
        setRootView(root);
        root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_list.png")));

        jsonFactory = new MappingJsonFactory();

        // Falls back from intent extras to the saved state and then to an empty bundle, so the
        // getString below never runs on a null bundle.
        Bundle extras = getIntent().getExtras();
        if( extras == null ) {
            extras = savedInstanceState != null ? savedInstanceState : new Bundle();
        }

        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is set only when the HideTitles flag is off; a missing or empty page title
        // extra shows "Sync".
        if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles))  {
            String pageTitle = extras.getString("com.crowdtorch.pagetitle");
            if(TextUtils.isEmpty(pageTitle)) {
                pageTitle = "Sync";
            }
            getSupportActionBar().setTitle(pageTitle);
            setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Parsed once and shared by both buttons; the detail text colour below is handled the same
        // way.
        int buttonTextColor = ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "FFFFFFFF"));
        // Configure Sync Buttons
        pullButton = (Button)findViewById(R.id.sync_pull);
        pullButton.setOnClickListener(pullClickListener);
        pullButton.setBackgroundDrawable(new ButtonBackgroundDrawable(this, getSkinPathFormat()));
        pullButton.setTextColor(buttonTextColor);

        pushButton = (Button)findViewById(R.id.sync_push);
        pushButton.setOnClickListener(pushClickListener);
        pushButton.setBackgroundDrawable(new ButtonBackgroundDrawable(this, getSkinPathFormat()));
        pushButton.setTextColor(buttonTextColor);

        int detailTextColor = ColorUtils.parseColor(getSettings().getString("DetailTextColor", "FF40FF00"));
        pushText = (TextView)findViewById(R.id.sync_push_text);
        // The EventName setting fills the placeholder in the format string; a missing setting
        // inserts an empty string.
        pushText.setText(String.format(getString(R.string.sync_push_text), getSettings().getString("EventName", "")));
        pushText.setTextColor(detailTextColor);

        pullText = (TextView)findViewById(R.id.sync_pull_text);
        pullText.setText(String.format(getString(R.string.sync_pull_text), getSettings().getString("EventName", "")));
        pullText.setTextColor(detailTextColor);
    }

    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);
        super.onResume();

        // Read on every resume, so coming back from the settings screen opened below picks up a
        // login made there.
        userId = SocialLoginPrefs.getUniqueId(getSettings(), ApiType.DoStuff);
        useFacebook = getSettings().getBoolean("web_sync_use_fb", false);

        // if not enabled, then prompt to go to settings to enable it
        if( (userId.length() == 0) && !useFacebook) {
            Resources res = getResources();
            ConfirmDialogFragment confirmDiag = ConfirmDialogFragment.newInstance(res.getString(R.string.sync_credentials_dialog_title),
                    String.format(res.getString(R.string.sync_credentials_dialog_message), getSettings().getString("EventName", "")),
                    res.getString(R.string.sync_credentials_dialog_positive),
                    res.getString(R.string.sync_credentials_dialog_negative));
            confirmDiag.setAlertListener(new AlertListener() {
                @Override
                public void onPositiveClick() {
                    Intent intent = new Intent();
                    // The target class name comes from getActivityNameFormat with
                    // "SettingsActivity" filled in.
                    intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "SettingsActivity"));
                    intent.putExtra("com.crowdtorch.pagetitle", "Settings");
                    intent.putExtra("com.dradetia.mjf.skin", "");
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick() {
                    // Declining closes this screen, because neither sync path has an id to send.
                    finish();
                }
            });

            // Not cancelable, so the user must pick one of the two buttons and one of the two
            // callbacks always runs.
            confirmDiag.setCancelable(false);
            confirmDiag.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks SQLite to free non-essential memory once the screen is gone, after the superclass
        // teardown.
        SQLiteDatabase.releaseMemory();
        AnalyticsHelper.trackDestroy(this);
    }

    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Home Button - close this screen
            case android.R.id.home:
                // The home button closes the screen and the event is consumed; every other item
                // goes to the superclass.
                DoStuffActivity.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks for confirmation before uploading; the upload starts only from pushCallback's positive
     * click.
     */
    View.OnClickListener pushClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Resources resources = getResources();

            ConfirmDialogFragment confirmDiag = ConfirmDialogFragment.newInstance(resources.getString(R.string.sync_push_button),
                    String.format(resources.getString(R.string.sync_push_dialog_message), getSettings().getString("EventName", "")),
                    resources.getString(R.string.sync_push_dialog_positive),
                    resources.getString(R.string.sync_push_dialog_negative));

            // The dialog hands the user's choice to pushCallback, which decides whether a sync
            // runs.
            confirmDiag.setAlertListener(pushCallback);

            confirmDiag.setCancelable(false);
            confirmDiag.show(getSupportFragmentManager(), "dialog");
        }
    };

    View.OnClickListener pullClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Resources resources = getResources();

            ConfirmDialogFragment confirmDiag = ConfirmDialogFragment.newInstance(resources.getString(R.string.sync_pull_button),
                    String.format(resources.getString(R.string.sync_pull_dialog_message), getSettings().getString("EventName", "")),
                    resources.getString(R.string.sync_pull_dialog_positive),
                    resources.getString(R.string.sync_pull_dialog_negative));

            confirmDiag.setAlertListener(pullCallback);

            confirmDiag.setCancelable(false);
            confirmDiag.show(getSupportFragmentManager(), "dialog");
        }
    };

    private AlertListener pushCallback = new AlertListener() {
        @Override
        public void onPositiveClick() {
            // Indeterminate and cancelable; kept in a field so onSyncResult can dismiss it when
            // the task reports back.
            progressDialog = ProgressDialog.show(DoStuffActivity.this, "", "Uploading...", true, true);
            startSync(2L);
        }

        // Declining leaves the screen as it is; no sync is started.
        @Override
        public void onNegativeClick() {

        }
    };

    private AlertListener pullCallback = new AlertListener() {
        @Override
        public void onPositiveClick() {
            progressDialog = ProgressDialog.show(DoStuffActivity.this, "", "Downloading...", true, true);
            // The value 1 selects the pull branch of startSync.
            startSync(1L);
        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Treats 1 as pull and any other value as push, setting syncMode before the task starts so the
     * result is read in the matching mode.
     */
    public void startSync(Long args) {
        // The API key comes from settings and is an empty string when missing.
        SyncRequest syncRequest = new SyncRequest(getSettings().getString("DoStuffAPIKey", ""));
        if(args == 1L) {
            syncMode = SyncMode.Pull;
            syncRequest.setUseFacebook(getSettings().getBoolean("web_sync_use_fb", false));
            syncRequest.setUserId(userId);
            // The signed-in user's id wins and forces the non-Facebook endpoint. When it is empty,
            // FBID is sent instead and the Facebook flag keeps its stored value.
            if(syncRequest.getUserId().length() == 0)
                syncRequest.setUserId(getSettings().getString("FBID", ""));
            else
                syncRequest.setUseFacebook(false);

            // The activity is the task's listener, so the downloaded text comes back to
            // onSyncResult on the UI thread.
            DoStuffUserFetchTask fetchTask = new DoStuffUserFetchTask(DoStuffActivity.this);
            fetchTask.execute(syncRequest);
        } else {
            syncMode = SyncMode.Push;
            // Example: events with SyncID 7 and 9, with only 9 a favorite, give
            // <votes><vote><event>7</event><action>0</action></vote><vote><event>9</event><action>0</action></vote><vote><event>9</event><action>1</action></vote></votes>,
            // so a favorite appears twice with actions 0 and 1.
            StringBuilder voteXML = new StringBuilder();
            voteXML.append("<votes>");
            String sql = "SELECT * FROM Events";
            // The SQL text goes in the selection argument of a query on a URI built from the
            // sql_uri resource and the package name.
            Cursor c = getContentResolver().query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())), null, sql, null, null);
            if(c.moveToFirst())
            {
                do {
                    voteXML.append("<vote><event>");
                    voteXML.append(c.getInt(c.getColumnIndex("SyncID")));
                    voteXML.append("</event><action>0</action></vote>");
                } while (c.moveToNext());
            }
            c.close();

            // The join keeps only events whose UserData row has Favorite = 1; each match adds a
            // vote with action 1 after all the action 0 votes.
            sql = "SELECT * FROM Events INNER JOIN UserData On Events._id = UserData.ParentID WHERE UserData.Favorite = 1";
            c = getContentResolver().query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())), null, sql, null, null);
            if(c.moveToFirst())
            {
                do {
                    voteXML.append("<vote><event>");
                    voteXML.append(c.getInt(c.getColumnIndex("SyncID")));
                    voteXML.append("</event><action>1</action></vote>");
                } while (c.moveToNext());
            }
            c.close();
            // With no events at all the body is just <votes></votes>.
            voteXML.append("</votes>");

            // Same choice as in pull: a stored user id forces the non-Facebook endpoint, and
            // otherwise FBID is sent with the stored Facebook flag.
            syncRequest.setUseFacebook(getSettings().getBoolean("web_sync_use_fb", false));
            syncRequest.setUserId(userId);
            syncRequest.setVotesXml(voteXML.toString());
            if(syncRequest.getUserId().length() == 0)
                syncRequest.setUserId(getSettings().getString("FBID", ""));
            else
                syncRequest.setUseFacebook(false);

            // The activity is the task's listener, so the server reply comes back to onSyncResult.
            DoStuffVotesPushTask pushTask = new DoStuffVotesPushTask(DoStuffActivity.this);
            pushTask.execute(syncRequest);
        }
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

    /**
     * Dismisses the progress dialog first and then branches. A null result, which the tasks return
     * when the request throws an IOException, is shown as a missing account whatever the mode.
     */
    @Override
    public <T> void onSyncResult(T result) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        String jsonString = (String)result;
        if(result == null) {
            Resources res = getResources();
            MessageDialogFragment dialog = MessageDialogFragment.createWithTexts("Account not found",
                    String.format("It looks like you don't have an account setup. You can go to %1$s to create one.",
                            getSettings().getString("EventName", "")),
                    res.getString(R.string.sync_credentials_dialog_positive),
                    false);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        } else {
            if(syncMode == SyncMode.Push) {
                // A push counts as successful when the reply text contains "true" anywhere; any
                // other non-null reply shows the error dialog.
                if(jsonString.contains("true")) {
                    MessageDialogFragment dialog = MessageDialogFragment.createWithResourceIds(R.string.sync_dialog_title, R.string.sync_dialog_message,
                            R.string.sync_dialog_positive,
                            false);
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    MessageDialogFragment dialog = MessageDialogFragment.createWithResourceIds(R.string.sync_error_dialog_title, R.string.sync_error_dialog_message,
                            R.string.sync_dialog_positive,
                            false);
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }

            } else if(syncMode == SyncMode.Pull) {
                try {
                    Log.v("TEST", "json   " + jsonString);
                    // The parser is advanced to the first token so readValueAsTree reads the whole
                    // document as one tree.
                    jp = jsonFactory.createJsonParser(jsonString);
                    jp.nextToken();

                    rootNode = jp.readValueAsTree();
                    jp.close();

                    // The expected shape is
                    // {"user":{"upcoming_events":{"event":[{"id":"12"},...]}}}. A missing user
                    // shows the account dialog, and a missing upcoming_events, a missing event or
                    // an empty list shows the no-schedule dialog with the EventWebSite setting.
                    if(rootNode.has("user")) {
                        JsonNode user = rootNode.get("user");

                        if(user.has("upcoming_events")) {
                            JsonNode events = user.get("upcoming_events");
                            if(events.has("event")) {
                                JsonNode eventNode = events.get("event");
                                if(eventNode.size() > 0) {
                                    // All ids are read before anything is cleared, so a malformed
                                    // list throws while local favorites are still intact.
                                    long[] ids = new long[eventNode.size()];
                                    for(int x = 0; x < eventNode.size(); x++) {
                                        // getValueAsText followed by parseLong accepts the id as a
                                        // JSON string or a number; a non-numeric id throws and
                                        // leads to the catch below.
                                        ids[x] = Long.parseLong(eventNode.get(x).get("id").getValueAsText());
                                    }
                                    Uri uri = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName()));
                                    // Every event's favorite is cleared first, so after a pull the
                                    // local favorites match the server list exactly.
                                    Cursor c = getContentResolver().query(uri, null, "SELECT * FROM Events", null, null);
                                    if(c.moveToFirst()) {
                                        do {
                                            AppHelper.clearFavorite(this, c.getLong(c.getColumnIndex("_id")), DataType.fromCode(2));
                                        } while(c.moveToNext());
                                    }

                                    c.close();

                                    // Example: server ids [12, 40] when only SyncID 12 exists
                                    // locally leaves just that event marked as a favorite; ids
                                    // with no matching event are skipped.
                                    for(int x = 0; x < eventNode.size(); x++)
                                    {
                                        ContentValues values = new ContentValues();

                                        values.put("Favorite", 1);
                                        // the id comes from the server, so only a number goes into the query
                                        String query = "SELECT * FROM Events WHERE SyncID = " + ids[x];
                                        c = getContentResolver().query(uri, null, query, null, null);
                                        if(c.moveToFirst()) {
                                            // Uses the local _id found through SyncID, the same
                                            // data type code as the clearing pass above.
                                            AppHelper.setFavorite(DoStuffActivity.this, c.getLong(c.getColumnIndex("_id")), DataType.fromCode(2));
                                        }
                                        c.close();
                                    }

                                    MessageDialogFragment dialog = MessageDialogFragment.createWithResourceIds(R.string.sync_dialog_title, R.string.sync_dialog_message,
                                            R.string.sync_dialog_positive,
                                            false);
                                    dialog.setCancelable(false);
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                } else {
                                    // An empty event list lands here and shows the same
                                    // no-schedule dialog as the missing-field branches below.
                                    Resources res = getResources();
                                    MessageDialogFragment dialog = MessageDialogFragment.createWithTexts(res.getString(R.string.sync_no_sched_dialog_title),
                                            String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")),
                                            res.getString(R.string.sync_no_sched_dialog_positive),
                                            false);
                                    dialog.setCancelable(false);
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                }
                            } else {
                                Resources res = getResources();
                                MessageDialogFragment dialog = MessageDialogFragment.createWithTexts(res.getString(R.string.sync_no_sched_dialog_title),
                                        String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")),
                                        res.getString(R.string.sync_no_sched_dialog_positive),
                                        false);
                                dialog.setCancelable(false);
                                dialog.show(getSupportFragmentManager(), "dialog");
                            }
                        } else {
                            Resources res = getResources();
                            MessageDialogFragment dialog = MessageDialogFragment.createWithTexts(res.getString(R.string.sync_no_sched_dialog_title),
                                    String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")),
                                    res.getString(R.string.sync_no_sched_dialog_positive),
                                    false);
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        }
                    } else {
                        // JSON without a user node is shown with the same text as a null result.
                        Resources res = getResources();
                        MessageDialogFragment dialog = MessageDialogFragment.createWithTexts("Account not found",
                                String.format("It looks like you don't have an account setup. You can go to %1$s to create one.",
                                        getSettings().getString("EventName", "")),
                                res.getString(R.string.sync_credentials_dialog_positive),
                                false);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                }
                catch(Exception ex)
                {
                    // Any parse or query failure is logged and the error dialog is shown. The
                    // progress dialog is already gone.
                    ex.printStackTrace();
                    MessageDialogFragment dialog = MessageDialogFragment.createWithResourceIds(R.string.sync_error_dialog_title, R.string.sync_error_dialog_message,
                            R.string.sync_dialog_positive,
                            false);
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            }
        }
    }
}
