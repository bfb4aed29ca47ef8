package com.dradetia.mjf.models;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.fragments.dialogs.PasswordDialogFragment;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.TimeZone;

/**
 * Holds information about an instance.
 */
public class Instance {

    /**
     * A primary key value from the database.
     */
    private long instanceId;

    /**
     * The user-facing name for the instance.
     */
    private String name;

    /**
     * The time zone ID of the instance.
     */
    private String timeZone;

    /**
     * An optional password used to limit access to an instance.
     */
    private String accessCode;
    
    /**
     * The DoStuff key of the instance.
     */
    private String doStuffKey;

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getDoStuffKey() {
        return doStuffKey;
    }

    public void setDoStuffKey(String doStuffKey) {
        this.doStuffKey = doStuffKey;
    }

    /**
     * Returns a unique key for storing a verified access code for this
     * <code>{@link Instance}</code> in <code>{@link LowerCasePreferences}</code>
     * .
     * 
     * @return A fixed String for use as an index to store the verified
     *         accessCode in preferences.
     */
    protected String accessCodePrefKey() {
        // One key per instance, so id 12 gives
        // "Selected_Instance_Verified_Access_Code_For_Instance_12". Codes verified for different
        // instances never collide.
        return String.format("Selected_Instance_Verified_Access_Code_For_Instance_%1$s", getInstanceId());
    }

    /**
     * Returns the verified access code for this
     * <code>{@link Instance}</code> from <code>{@link LowerCasePreferences}</code>.
     * 
     * @param prefs
     *            Preferences.
     * @return A verified access code, or an empty string if there is none for
     *         this <code>{@link Instance}</code>.
     */
    protected String getStoredAccessCode(LowerCasePreferences prefs) {
        // The "" default lets callers call equalsIgnoreCase on the result without a null check.
        return prefs.getString(accessCodePrefKey(), "");
    }

    /**
     * Stores the access verified code for this <code>{@link Instance}</code> to
     * <code>{@link LowerCasePreferences}</code>.
     * 
     * @param prefs
     *            Preferences.
     * @param accessCode
     *            Access code to store.
     * @return The result of committing the change.
     */
    protected boolean storeAccessCode(LowerCasePreferences prefs, String accessCode) {
        // The write is synchronous, and the method returns false when nothing was stored.
        return prefs.edit().putString(accessCodePrefKey(), accessCode).commit();
    }

    protected PasswordDialogFragment createPasswordDialog(LowerCasePreferences prefs) {
        return PasswordDialogFragment.newInstance(prefs, getName());
    }

    /**
     * Records <b>this</b> <code>{@link Instance}</code> as selected in
     * <code>{@link LowerCasePreferences}</code>.
     */
    public boolean saveAsSelected(LowerCasePreferences prefs) {
        // All four keys go through one editor, so the single commit below writes them together.
        SharedPreferences.Editor prefsWrite = prefs.edit();
        prefsWrite.putLong("Selected_InstanceID", getInstanceId());
        prefsWrite.putString("Selected_Instance_Name", getName());
        prefsWrite.putString("Selected_InstanceTimeZone", getTimeZone());
        prefsWrite.putString("Selected_Instance_DoStuff", getDoStuffKey());

        return prefsWrite.commit();
    }

    /**
     * Determines whether access to this <code>{@link Instance}</code> has
     * already been verified in saved preferences.
     * 
     * @param prefs
     *            Preferences.
     * @return True if the access code for this <code>{@link Instance}</code> has
     *         been verified.
     */
    public boolean isAccessCodeVerified(LowerCasePreferences prefs) {
        // The comparison ignores case, as promptAccessCode does. When nothing is stored and the
        // access code is "", this returns true. When the access code is null, it returns false.
        String storedAccessCode = getStoredAccessCode(prefs);
        String unverifiedAccessCode = getAccessCode();
        return storedAccessCode.equalsIgnoreCase(unverifiedAccessCode);
    }

    /**
     * Prompts the user to enter a password for <b>this</b>
     * <code>{@link Instance}</code>.
     * 
     * @param context
     *            Context for access to resources.
     * @param fm
     *            Access API for using fragments with <code>{@link Context}</code>.
     * @param prefs
     *            Preferences.
     * @param passwordEventHandler
     *            Callback for when we can give the result of the verification.
     */
    protected void promptAccessCode(final Context context, final FragmentManager fm,
            final LowerCasePreferences prefs, final AccessCallback passwordEventHandler) {

        // A wrong entry opens a new prompt and a wrong-password message, and this repeats until a
        // match or a cancel. The callback fires once, from whichever dialog ends the loop.
        PasswordDialogFragment passwordDialog = createPasswordDialog(prefs);
        passwordDialog.setCancelable(true);
        passwordDialog.addListener(new PasswordDialogFragment.PasswordListener() {

            @Override
            public void onPasswordEntered(String pass) {
                if (pass.equalsIgnoreCase(getAccessCode())) {
                    // Stores the text the user typed, which may differ in case from
                    // getAccessCode(); the later check ignores case.
                    storeAccessCode(prefs, pass);

                    // The code is stored before the callback, so a verifyAccess call made from the
                    // callback finds the instance already verified.
                    passwordEventHandler.onAccessChecked(true);
                } else {
                    // Re-prompt for this instance's access code
                    promptAccessCode(context, fm, prefs, passwordEventHandler);

                    // We do not allow the selected instance to change
                    // unless the correct password is given
                    showWrongPasswordDialog(context, fm, prefs);
                }
            }

            @Override
            public void onPasswordCancelled() {
                passwordEventHandler.onAccessChecked(false);
            }
        });

        passwordDialog.show(fm, null);
    }

    /**
     * Shows a dialog telling the user that the entered access code for this
     * <code>{@link Instance}</code> was wrong.
     * 
     * @param context
     *            Context for access to resources.
     * @param fm
     *            Access API for using fragments with <code>{@link Context}</code>.
     * @param prefs
     *            Preferences.
     */
    protected void showWrongPasswordDialog(final Context context, final FragmentManager fm,
            final LowerCasePreferences prefs) {
        Resources res = context.getResources();

        // Each text can be overridden by a preference, and a missing or empty value falls back to
        // the string resource. The override message has every occurrence of the
        // wrong_pass_message_token string replaced by the instance name.
        String replacementMessage = prefs.getString("WrongPasswordDialogMessage", "");
        String message =
                TextUtils.isEmpty(replacementMessage)
                        ? String.format(res.getString(R.string.wrong_pass_message), getName())
                        : replacementMessage.replace(
                                res.getString(R.string.wrong_pass_message_token), getName());

        String replacementTitle = prefs.getString("WrongPasswordDialogTitle", "");
        String title =
                TextUtils.isEmpty(replacementTitle) ? res
                        .getString(R.string.wrong_pass_title) : replacementTitle;

        String replacementConfirm = prefs.getString("WrongPasswordDialogConfirm", "");
        String confirm =
                TextUtils.isEmpty(replacementConfirm) ? res
                        .getString(R.string.wrong_pass_confirm) : replacementConfirm;

        MessageDialogFragment.createWithTexts(title, message, confirm, false).show(fm,
                "wrongPassword");
    }

    /**
     * Interface that permits {@link Instance} to return the result of an
     * asynchronous access check.
     */
    public interface AccessCallback {
        /**
         * Delivery of access result to the source of the request.
         * 
         * @param isAccessVerified
         *            True if the <code>{@link Instance}</code> request has been verified for access.
         *            False if the request is rejected.
         */
        public void onAccessChecked(boolean isAccessVerified);
    }

    /**
     * Checks access to this {@link Instance}. If it has an access code that has
     * not been verified yet, the user is prompted for it; otherwise access is
     * granted right away.
     * 
     * @param context
     *            Context for access to resources.
     * @param fm
     *            Access API for using fragments with <code>{@link Context}</code>.
     * @param prefs
     *            Preferences.
     * @param verifyAccess
     *            Callback that receives the result of the access check.
     */
    public void verifyAccess(final Context context,
            final FragmentManager fm,
            final LowerCasePreferences prefs,
            final AccessCallback verifyAccess) {
        // A null or empty access code grants access immediately. The early return stops the
        // callback firing twice, because the dialog reports the result later.
        if (!TextUtils.isEmpty(getAccessCode())) {
            if (!isAccessCodeVerified(prefs)) {
                promptAccessCode(context, fm, prefs, verifyAccess);
                return;
            }
        }
        verifyAccess.onAccessChecked(true);
    }

    /**
     * Helper method used to create a loader for all instances.
     * 
     * @param context
     *            {@code Context} or {@code Activity} object.
     */
    public static CursorLoader createAllInstancesLoader(Context context) {
        // A negative id selects all instances.
        return createInstancesLoader(context, -1);
    }

    /**
     * Helper method used to create a loader that looks for a single record when {@code instanceId}
     * is zero or more. Otherwise, a loader for all instances is created.
     * 
     * @param context
     *            {@code Context} or {@code Activity} object.
     * @param instanceId
     *            A primary key to be used as part of the instance uri if not negative.
     */
    public static CursorLoader createInstancesLoader(Context context, long instanceId) {
        Resources res = context.getResources();
        String[] projection = res.getStringArray(R.array.instances_projection);
        Uri uri;
        String sortOrder = null;
        // A non-negative id formats a single-record URI from the package name and the id. Only the
        // all-instances query gets a sort order.
        if (instanceId >= 0) {
            uri =
                    Uri.parse(String
                            .format(res.getString(R.string.instance_uri),
                                    context.getPackageName(), instanceId));
        } else {
            uri =
                    Uri.parse(String.format(res.getString(R.string.instances_uri),
                            context.getPackageName()));
            sortOrder = res.getString(R.string.instances_sort);
        }

        return new CursorLoader(
                context, uri, projection, null, null, sortOrder);
    }

    /**
     * Version of database query that returns all instances.
     * 
     * @param context
     *            {@code Context} or {@code Activity} object.
     */
    public static Cursor queryAllInstances(Context context) {
        return queryInstances(context, -1);
    }

    public static int countInstances(Context context) {
        Cursor cursor = queryInstances(context, -1);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Version of database query that returns an instance that matches the supplied
     * {@code instanceId}. If {@code instanceId} is less than zero, the result set contains all
     * instances.
     * 
     * @param context
     *            {@code Context} or {@code Activity} object.
     * @param instanceId
     *            A primary key to be used as part of the instance uri if not negative.
     */
    public static Cursor queryInstances(Context context, long instanceId) {
        Resources res = context.getResources();
        String[] projection = res.getStringArray(R.array.instances_projection);
        Uri uri;
        String sortOrder = null;
        if (instanceId >= 0) {
            uri =
                    Uri.parse(String
                            .format(res.getString(R.string.instance_uri),
                                    context.getPackageName(), instanceId));
        } else {
            uri =
                    Uri.parse(String.format(res.getString(R.string.instances_uri),
                            context.getPackageName()));
            sortOrder = res.getString(R.string.instances_sort);
        }

        ContentResolver cr = context.getContentResolver();
        // The returned cursor belongs to the caller, who must close it.
        return cr.query(uri, projection, null, null, sortOrder);
    }

    /**
     * Creates an {@code Instance} from the current record in
     * {@code cursor}.
     * 
     * @param cursor
     *            A {@code Cursor} with the columns of the instances projection.
     * @return An {@code Instance} for the current row of {@code cursor}.
     */
    public static Instance fromCursor(Cursor cursor) {
        Instance i = new Instance();
        // The cursor must contain _id, Name, TimeZone, AccessCode and DoStuffKey. This reads only
        // the current row and does not move the cursor.
        i.setInstanceId(cursor.getLong(cursor.getColumnIndex("_id")));
        i.setName(cursor.getString(cursor.getColumnIndex("Name")));
        i.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        i.setAccessCode(cursor.getString(cursor.getColumnIndex("AccessCode")));
        i.setDoStuffKey(cursor.getString(cursor.getColumnIndex("DoStuffKey")));
        return i;
    }

    /**
     * Getter for the <code>{@link Instance}</code> that is currently selected.
     * It is arbitrated by <code>{@link LowerCasePreferences}</code> values from
     * the <code>Selected_Instance_*</code> fields.
     * 
     * @param context
     *            The application context.
     * @param prefs
     *            Preferences.
     */
    public static Instance getSelectedInstance(Context context, LowerCasePreferences prefs) {
        // Returns null when no instance is selected (-1) or when no row has the saved id.
        Instance instance = null;
        long selectedId = getSelectedInstanceId(prefs);
        if (selectedId >= 0) {
            Cursor cursor = queryInstances(context, selectedId);
            if (cursor.moveToFirst()) {
                instance = Instance.fromCursor(cursor);
            }
            cursor.close();
        }
        return instance;
    }

    /**
     * Getter for the id for the <code>{@link Instance}</code> that is currently
     * selected.
     */
    public static long getSelectedInstanceId(LowerCasePreferences prefs) {
        // -1 means none selected, matching the negative-id checks in the query helpers.
        return prefs.getLong("Selected_InstanceID", -1);
    }

    /**
     * Getter for the name for the <code>{@link Instance}</code> that is
     * currently selected.
     */
    public static String getSelectedInstanceName(LowerCasePreferences prefs) {
        return prefs.getString("Selected_Instance_Name", "");
    }

    /**
     * Getter for the time zone for the <code>{@link Instance}</code> that is
     * currently selected.
     */
    public static String getSelectedInstanceTimeZone(LowerCasePreferences prefs) {
        // Falls back to the device's default time zone when none is saved.
        return prefs.getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID());
    }

    /**
     * Getter for the DoStuffKey for the <code>{@link Instance}</code> that is currently selected.
     */
    public static String getSelectedInstanceDoStuff(LowerCasePreferences prefs) {
        return prefs.getString("Selected_Instance_DoStuff", "");
    }

    /**
     * Clears the id, name and time zone of the selected <code>Instance</code>
     * from preferences.
     */
    public static boolean clearSelectedInstance(LowerCasePreferences prefs) {
        // The removals take effect together on commit, after which getSelectedInstanceId returns
        // -1.
        SharedPreferences.Editor prefsWrite = prefs.edit();

        prefsWrite.remove("Selected_InstanceID");
        prefsWrite.remove("Selected_Instance_Name");
        prefsWrite.remove("Selected_InstanceTimeZone");

        return prefsWrite.commit();
    }
}
