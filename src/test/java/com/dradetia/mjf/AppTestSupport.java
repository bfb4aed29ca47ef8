package com.dradetia.mjf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import backend.BackendServer;

import com.dradetia.mjf.activities.MainActivity;
import com.dradetia.mjf.activities.SplashActivity;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app against the backend stand-in on a free port: the seed database is installed as the
 * splash screen would, with its backend addresses pointed at that port. Background tasks run at
 * once on the thread that starts them.
 */
public abstract class AppTestSupport {

    protected BackendServer backend;
    protected String base;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, new File("stubs/backend/files")).start();
        base = "http://127.0.0.1:" + backend.port() + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RawDatabaseHelper helper = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225");
        helper.ensureDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("UPDATE Settings SET Value = replace(Value, 'http://127.0.0.1:8080/', ?)", new Object[] { base });
        db.execSQL("UPDATE MenuItems SET Custom = replace(Custom, 'http://127.0.0.1:8080/', ?)", new Object[] { base });
        helper.close();
    }

    /** Background tasks wait here, as a slow network would, until the test lets them run. */
    protected final List<Runnable> network = new ArrayList<Runnable>();

    protected void answer() {
        settle();
        while (!network.isEmpty()) {
            network.remove(0).run();
            settle();
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is due on the main thread until the loaders, which load on their own threads, have
     * delivered: done once the main thread stays idle for a while.
     */
    protected static void settle() {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        System.out.println("Started " + type.getSimpleName());
        return controller;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** The activity that the given one started last, as a started instance. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /**
     * Starts the app as on a later start: terms accepted and the open instance chosen, so the
     * splash screen goes straight to home.
     */
    protected ActivityController<MainActivity> startHome() {
        LowerCasePreferences settings = LowerCasePreferences.settingsNamed(RuntimeEnvironment.getApplication(), "4225");
        settings.edit().putBoolean("com.dradetia.mjf.termsofuse.accepted", true).commit();
        Instance open = new Instance();
        open.setInstanceId(1);
        open.setName("Festival 2027");
        open.setTimeZone("Europe/Zurich");
        open.saveAsSelected(settings);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent home = shadowOf(splash).getNextStartedActivity();
        org.junit.Assert.assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return start(MainActivity.class, home);
    }

    /** Taps the home menu's item of that name. */
    protected static void tapMenuItem(MainActivity main, String name) {
        android.widget.ListView menu = find(main.findViewById(com.dradetia.mjf.R.id.main_fragment_container),
                android.widget.ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            android.database.Cursor item = (android.database.Cursor) menu.getItemAtPosition(i);
            if (name.equals(item.getString(item.getColumnIndex("Name")))) {
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** Taps the home menu's item of that name and starts the screen it opens. */
    protected static <T extends Activity> T openMenuItem(MainActivity main, String name, Class<T> type) {
        tapMenuItem(main, name);
        return follow(main, type);
    }

    /** The gallery app answers the pick with a picture, as the media provider tells its file. */
    protected static void answerPick(Activity from, Intent pick) throws Exception {
        File picture = new File(from.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        MediaFiles.file = picture.getPath();
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/internal/images/media/1")));
    }

    /** The gallery's media provider: each picture is the one file. */
    public static class MediaFiles extends android.content.ContentProvider {
        static String file;

        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[] { file });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A file handed to another app is scanned first; the answer is its media address. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/2"));
            return out;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The text fields under the view, in the order they are laid out. */
    protected static List<EditText> fields(View root) {
        List<EditText> fields = new ArrayList<EditText>();
        if (root instanceof EditText) {
            fields.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                fields.addAll(fields(((ViewGroup) root).getChildAt(i)));
            }
        }
        return fields;
    }

    /** What the backend stand-in stored under the path. */
    protected String stored(String path) throws Exception {
        InputStream in = new URL(base + path).openStream();
        try {
            return StringUtils.readStream(in);
        } finally {
            in.close();
        }
    }

    /** Runs SQL on the installed database, as the backend's updates would. */
    protected static void execSql(String sql, Object... args) {
        SQLiteDatabase db = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225").getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** The first view of the type in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void setSetting(String name, String value) {
        SQLiteDatabase db = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225").getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Value", value);
        db.replace("Settings", null, values);
        db.close();
    }

    /** Writes a PNG of the activity's window to target/screens/. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Drops the views that a screen change fades out, as its end on a device does. */
    private static void endFades(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endFades(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    protected static void screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        endFades(root);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
