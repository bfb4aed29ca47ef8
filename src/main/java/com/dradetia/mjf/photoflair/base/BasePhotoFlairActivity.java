/*
 * Hosts a photo-editing flow inside one activity that swaps fragment screens in a single
 * container. onCreate restores any saved image path, sets up a shared kilobyte-sized bitmap cache
 * in AppState, calls the subclass's configureSetup, and then either opens the gallery or finishes
 * when isSetupComplete finds unset AppState values. The ...2 setters write those AppState values.
 * Screen changes go through showScreen and replaceFragment, which defer fragment transactions
 * until the activity is resumed. The options menu, back key and preview/crop fragment choices all
 * depend on the controller of currentFragment.
 */
package com.dradetia.mjf.photoflair.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.result.ResultFragment;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.editor.EditorFragment;
import com.dradetia.mjf.photoflair.gallery.GalleryFragment;
import com.dradetia.mjf.photoflair.stock.StockPhotosFragment;
import com.dradetia.mjf.photoflair.store.StoreFragment;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.io.File;
import java.util.HashMap;

import org.codehaus.jackson.JsonNode;

public abstract class BasePhotoFlairActivity extends SherlockFragmentActivity
{
    /**
     * Shown as a long toast when onCreate finds setup incomplete; the details go to the log
     * instead.
     */
    protected static String setupIncompleteMessage = "Setup Incomplete.  See Logs.";
    /**
     * Called from onCreate after the bitmap cache exists and before isSetupComplete, so any
     * AppState values set here count toward completeness.
     */
    public abstract void configureSetup();
    /**
     * Used by replaceFragment as the view id whose fragment is replaced on each screen change.
     */
    public abstract int getContainerId();

    /** Colours the action bar's title, which ActionBar has no setter for. */
    public void setTitleTextColor(int color) {
        CharSequence title = getSupportActionBar().getTitle();
        SpannableString text = new SpannableString(title == null ? "" : title);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        getSupportActionBar().setTitle(text);
    }

    /**
     * Checks a fixed set of AppState getters and appends one line naming a setup method for each
     * that returns null. Returns true only when none are null, otherwise it logs the full list
     * once. Numeric and boolean getters are compared to null, so they must be boxed values that
     * start unset.
     */
    private boolean isSetupComplete()
    {
        StringBuilder sb = new StringBuilder();
        AppState state = AppState.getInstance();

        if (state.getHeaderDrawable() == null)  {sb.append("setLogoImage(BitmapDrawable);\n");}
        if (state.getFooterDrawable() == null)  {sb.append("setPackBarBgImage(BitmapDrawable);\n");}
        if (state.getPreviewDrawable() == null) {sb.append("setSelectedStoreCellBgImage(BitmapDrawable);\n");}
        if (state.getStickerDrawable() == null) {sb.append("setTakePictureImage(BitmapDrawable);\n");}
        if (state.getFrameDrawable() == null)   {sb.append("setChoosePictureImage(BitmapDrawable);\n");}
        if (state.getOverlayDrawable() == null) {sb.append("setNoPhotoImage(BitmapDrawable);\n");}
        if (state.getBorderDrawable() == null)  {sb.append("setDeleteButtonImage(BitmapDrawable);\n");}
        if (state.getShadowDrawable() == null)  {sb.append("setGalleryButtonImage(BitmapDrawable);\n");}
        if (state.getBackgroundDrawable() == null)  {sb.append("setShareButtonImage(BitmapDrawable);\n");}
        if (state.getIconDrawable() == null)  {sb.append("setButtonBgImage(BitmapDrawable);\n");}

        if (state.getLogoDrawable() == null)     {sb.append("setStoreTrayBadgeImage(BitmapDrawable);\n");}
        if (state.getCornerDrawable() == null)   {sb.append("setFooterImage(BitmapDrawable);\n");}
        if (state.getPlaceholderDrawable() == null)  {sb.append("setResetButtonImage(BitmapDrawable);\n");}
        if (state.getEmptyDrawable() == null)            {sb.append("setBackgroundImage(BitmapDrawable);\n");}
        if (state.getBaseDirectory() == null)                   {sb.append("setServerUrlString(String);\n");}
        if (state.getErrorMessage() == null)              {sb.append("setWelcomeString(String);\n");}
        if (state.getColumnCount() == null)                    {sb.append("setTitleTextColor(Integer);\n");}

        if (state.getRowCount() == null)                  {sb.append("setButtonTextColor(Integer);\n");}
        if (state.getCellWidth() == null)         {sb.append("setStoreTitleTextColor(Integer);\n");}
        if (state.getCellHeight() == null)        {sb.append("setStoreCellTextColor(Integer);\n");}
        if (state.getGridPadding() == null)       {sb.append("setDialogTitleBarTextColor(Integer);\n");}
        if (state.getMaxStickers() == null){sb.append("setDescriptionTextColor(Integer);\n");}
        if (state.getSelectedIndex() == null)               {sb.append("setDescriptionContainerColor(Integer);\n");}
        if (state.getLastIndex() == null)           {sb.append("setDialogTitleBarColor(Integer);\n");}
        if (state.getSoundEnabled() == null)          {sb.append("setStoreEnabled(Boolean);\n");}

        if (state.getVibrateEnabled() == null)        {sb.append("setUseStockPhotos(Boolean);\n");}

        // Any appended line makes the builder non-empty, so a single missing value is enough to
        // fail setup.
        if (sb.toString().length() > 0)
        {
            Log.e(AppConstants.appTag, "PhotoFlair Setup Issue:\nThe following methods need to be set in the " +
                    "photoFlairSetup() method:\n" + sb.toString());
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the image path that onSaveInstanceState stored, so a recreated activity keeps
        // the same image file.
        if (savedInstanceState != null && savedInstanceState.getString("ImageFilePath") != null)
            this.setImageFile(new File(savedInstanceState.getString("ImageFilePath")));
        packageName = this.getPackageName();
        // For a package "com.example.app" this yields "com.example.app.activities.%1$s", a format
        // with one string argument.
        activityNameFormat = packageName + ".activities.%1$s";

        try
        {
            // If the package lookup fails, the version code is tried next and then an empty
            // string, so versionName is never left null.
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException nex)
        {
            try
            {
                versionName = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
            }
            catch (PackageManager.NameNotFoundException nex2)
            {
                versionName = "";
            }
        }

        // maxMemory is in bytes, so dividing by 1024 gives kilobytes and dividing by 8 takes an
        // eighth. For example, 64 MB is 65536 KB, which gives a cache limit of 8192 KB. sizeOf
        // also reports kilobytes, so the units match.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8; // 1/8th of the available memory
        AppState.getInstance().setBitmapCache(new LruCache<String, Bitmap>(memClass)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return this.bitmapSize(key, bitmap);
            }

            // Size in kilobytes
            @TargetApi(12)
            protected int bitmapSize(String key, Bitmap bitmap)
            {
                // Both branches give the bitmap's byte size in kilobytes, rounded down by integer
                // division. For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, which
                // gives 3906 KB.
                return Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() / 1024 :
                        bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        });

        configureSetup();

        if (isSetupComplete())
        {
            replaceFragment(Screen.GALLERY);
        }
        else
        {
            // Finishes before showing the toast, and the fragment container is never filled on
            // this path.
            this.finish();
            Toast.makeText(this, BasePhotoFlairActivity.setupIncompleteMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If necessary, store the image file
     *
     * @param outState The object to save data to
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only a non-null file is saved, so onCreate sees no "ImageFilePath" key when no image was
        // chosen.
        if(imageFile != null)
            outState.putString("ImageFilePath", imageFile.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Marked resumed before running the deferred action, so that action and any later
        // showScreen calls commit right away.
        this.setResumed(true);

        if (pendingAction != null)
        {
            // Runs a screen change that showScreen deferred while paused, then clears it so it
            // runs only once.
            pendingAction.run();
            pendingAction = null;
        }
        else if (currentFragment == null) {}
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // From here until onResume, showScreen only stores its action. Committing a fragment
        // transaction after state is saved would throw IllegalStateException.
        resumed = false;
    }

    @Override
    public void onStop()
    {
        // Empties the shared cache and then calls AppState.init, so nothing cached survives a
        // stop.
        AppState.getInstance().getBitmapCache().evictAll();
        AppState.init();
        super.onStop();
    }

    @Override
    public void onLowMemory()
    {
        // Frees every cached bitmap at once; entries are rebuilt on demand.
        AppState.getInstance().getBitmapCache().evictAll();
        super.onLowMemory();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Gallery leaves through the default back handling. Editor stays put and shows its
        // progress. Stock photos, store and complete screens return to the gallery, and any other
        // screen uses the default handling.
        switch (currentFragment.getController())
        {
            case GALLERY:
                super.onBackPressed();
                break;
            case EDITOR:
                ((EditorFragment)currentFragment).showProgress();
                break;
            case STOCKPHOTOS:
            case STORE:
            case COMPLETE:
                replaceFragment(Screen.fromCode(Screen.GALLERY.getCode()));
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void setFragment(MenuCallback currentFragment) { this.currentFragment = currentFragment; }
    public MenuCallback getFragment() { return this.currentFragment; }
    public void setNextFragment(MenuCallback nextFragment) { this.nextFragment = nextFragment; }

    /**
     * A new GalleryFragment each call; no instance is reused.
     */
    public MenuCallback createDefaultFragment() { return new GalleryFragment(); }

    public MenuCallback createPreviewFragment()
    {
        // The editor leads to a complete view. The gallery leads to an image view only when a
        // source path has been set. Any other screen, or a gallery with no source path, yields
        // null.
        return currentFragment.getController() == Screen.EDITOR ?
                new ResultFragment(ResultFragment.ViewType.COMPLETEVIEW) :
                currentFragment.getController() == Screen.GALLERY &&
                        sourcePath != null ?
                        new ResultFragment(ResultFragment.ViewType.IMAGEVIEW) : null;
    }

    public MenuCallback createCropFragment()
    {
        // Stock photos open the editor without cropping; every other screen opens it with
        // cropping.
        return currentFragment.getController() == Screen.STOCKPHOTOS ?
                new EditorFragment(EditorFragment.ViewType.NO_CROPPING) :
                new EditorFragment(EditorFragment.ViewType.CROPPING);
    }

    public MenuCallback createStoreFragment() { return new StoreFragment(); }
    public MenuCallback createStockPhotosFragment() { return new StockPhotosFragment(); }

    public void showScreen(final Screen screen,
                           final BaseFragment nextFragment)
    {
        // Sets currentFragment immediately, although replaceFragment will overwrite it with the
        // fragment built for the screen.
        this.currentFragment = (MenuCallback)nextFragment;
        this.containerId = this.getContainerId();
        // Stored so onResume can run it if the activity is paused now.
        this.pendingAction = new Runnable()
        {
            public void run()
            {
                replaceFragment(screen);
            }
        };

        // When resumed the transaction commits at once and the pending slot is cleared; otherwise
        // it waits for onResume.
        if (resumed)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public int replaceFragment(final Screen screen)
    {
        // Keeps the outgoing fragment in nextFragment before currentFragment is replaced.
        this.setNextFragment(currentFragment);
        this.setFragment(Screen.getScreenFragment(this, screen));

        FragmentTransaction transaction = BasePhotoFlairActivity.this.getSupportFragmentManager().beginTransaction();
        transaction.replace(this.getContainerId(), (Fragment) currentFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Invalidating the menu makes onCreateOptionsMenu run again, and that method reads
        // currentFragment. This is why the new fragment is set before this call.
        this.supportInvalidateOptionsMenu();

        // Returns the back-stack id from commit; the transaction is not added to the back stack,
        // so the id is negative.
        return transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The current fragment gets to change the menu before the default handling;
        // currentFragment must already be set when the menu is built.
        return super.onCreateOptionsMenu(currentFragment.prepareMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The selected item passes through the current fragment first, and the item it returns is
        // what the default handling receives.
        return super.onOptionsItemSelected(currentFragment.prepareMenuItem(item));
    }

    protected void setResumed(boolean resumed) { this.resumed = resumed; }
    public JsonNode getConfig() { return config; }
    public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }
    public String getSearchQuery() { return searchQuery; }
    public Bitmap getDecodedImage() { return decodedImage; }
    public Bitmap getPreviewBitmap() { return this.previewBitmap; }
    public void setPreviewBitmap(Bitmap source) { this.previewBitmap = source; }

    public void setSourcePath(String source) { this.sourcePath = source; }
    public String getSourcePath() { return this.sourcePath; }

    public String getStorageFolder()
    {
        // rc starts empty, so the inner empty check is also true and the method returns "photos".
        String rc = "";

        if (TextUtils.isEmpty(rc))
        {
            if (TextUtils.isEmpty(rc))
            {
                rc = "photos";
            }
            else
            {
                rc = "";
            }
        }

        return rc;
    }

    /**
     * A null argument is ignored, so the previous image file is kept.
     */
    public void setImageFile(File file) { if (file != null) {this.imageFile = file;} }
    public File getImageFile()          { return this.imageFile; }
    public void setOutputFile(File file){ this.outputFile = file; }
    public File getOutputFile() {
        // The directory is rebuilt when none is set or when it no longer exists on disk, so
        // callers get a fresh path after the folder is deleted.
        if (outputFile == null || !outputFile.exists())
        {
            setOutputFile(AssetStorage.getStorageDir(this, getStorageFolder(), false));
        }
        return this.outputFile;
    }

    /**
     * Each setter here writes one AppState value. All but setWelcomeString2 and setPhotoFolderName
     * write a value that isSetupComplete checks, so they must run during configureSetup.
     */
    public void setLogoImage2(final BitmapDrawable logoDrawable) {AppState.getInstance().setHeaderDrawable(logoDrawable);}
    public void setPackBarBgImage2(BitmapDrawable value) { AppState.getInstance().setFooterDrawable(value); }

    public void setSelectedStoreCellBgImage2(final BitmapDrawable selectedStoreCellBgDrawable)
    {
        AppState.getInstance().setPreviewDrawable(selectedStoreCellBgDrawable);
    }

    public void setTakePictureImage2(BitmapDrawable value)
    {
        AppState.getInstance().setStickerDrawable(value);
    }

    public void setChoosePictureImage2(BitmapDrawable value)
    {
        AppState.getInstance().setFrameDrawable(value);
    }

    public void setNoPhotoImage2(BitmapDrawable value)
    {
        AppState.getInstance().setOverlayDrawable(value);
    }

    public void setDeleteButtonImage2(BitmapDrawable deleteButtonDrawable)
    {
        AppState.getInstance().setBorderDrawable(deleteButtonDrawable);
    }

    public void setGalleryButtonImage2(BitmapDrawable galleryButtonDrawable)
    {
        AppState.getInstance().setShadowDrawable(galleryButtonDrawable);
    }

    public void setShareButtonImage2(BitmapDrawable shareButtonDrawable)
    {
        AppState.getInstance().setBackgroundDrawable(shareButtonDrawable);
    }

    public void setButtonBgImage2(BitmapDrawable value)
    {
        AppState.getInstance().setIconDrawable(value);
    }

    public void setStoreTrayBadgeImage2(BitmapDrawable value)
    {
        AppState.getInstance().setLogoDrawable(value);
    }

    public void setFooterImage2(BitmapDrawable value)
    {
        AppState.getInstance().setCornerDrawable(value);
    }

    public void setServerUrlString2(String value)
    {
        AppState.getInstance().setBaseDirectory(value);
    }

    public void setTitleTextColor2(int value)
    {
        AppState.getInstance().setRowCount(value);
    }

    public void setButtonTextColor2(int value)
    {
        AppState.getInstance().setCellWidth(value);
    }

    public void setStoreTitleTextColor2(int value)
    {
        AppState.getInstance().setCellHeight(value);
    }

    public void setStoreCellTextColor2(int value)
    {
        AppState.getInstance().setGridPadding(value);
    }

    public void setDialogTitleBarTextColor2(int value)
    {
        AppState.getInstance().setMaxStickers(value);
    }

    public void setDescriptionTextColor2(int value)
    {
        AppState.getInstance().setSelectedIndex(value);
    }

    public void setDescriptionContainerColor2(int value)
    {
        AppState.getInstance().setLastIndex(value);
    }

    public void setStoreEnabled2(boolean value)
    {
        AppState.getInstance().setSoundEnabled(value);
    }

    public void setUseStockPhotos2(boolean value)
    {
        AppState.getInstance().setVibrateEnabled(value);
    }

    public void setResetButtonImage2(BitmapDrawable placeholderDrawable)
    {
        AppState.getInstance().setPlaceholderDrawable(placeholderDrawable);
    }

    public void setBackgroundImage2(BitmapDrawable emptyImage)
    {
        AppState.getInstance().setEmptyDrawable(emptyImage);
    }

    public void setWelcomeString2(String welcomeString)
    {
        AppState.getInstance().setPhotoPath(welcomeString);
    }

    public void setPhotoFolderName(String photoFolderName)
    {
        AppState.getInstance().setSelectPhotoMessage(photoFolderName);
    }

    public void setBrandingText(String brandingText)
    {
        AppState.getInstance().setErrorMessage(brandingText);
    }

    /**
     * Passing null leaves the checked value unset, so isSetupComplete still reports it.
     */
    public void setDefaultColor(Integer defaultColor)
    {
        AppState.getInstance().setColumnCount(defaultColor);
    }

    /**
     * Specifies the source image to edit
     *
     * @param imageData The image to open and edit as a base 64 encoded string
     */
    public void setImageFromBase64(String imageData)
    {
        // Strips a PNG data-URI prefix if present, so both raw base64 and
        // "data:image/png;base64,..." input decode the same way. A null argument throws
        // NullPointerException here.
        imageData = imageData.replace("data:image/png;base64,", "");
        // Flag 0 is Base64.DEFAULT. Malformed base64 throws IllegalArgumentException before any
        // bitmap is made.
        byte[] imageBytes = Base64.decode(imageData, 0);
        Bitmap temp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        // decodeByteArray returns null for bytes that are not an image; in that case the
        // previously decoded image is kept.
        if(temp != null)
            decodedImage = temp;
    }

    private JsonNode config;
    private String versionName;
    private String activityNameFormat;
    private String packageName;
    private File imageFile;
    private File outputFile;
    private int containerId;
    /**
     * Holds at most one deferred screen change; a second showScreen while paused replaces the
     * first.
     */
    private Runnable pendingAction;
    /**
     * Set by showScreen and replaceFragment. The menu, back key and create...Fragment methods all
     * read its controller.
     */
    private MenuCallback currentFragment;
    private MenuCallback nextFragment;
    private HashMap<String, String> stringCache = null;
    private String searchQuery;
    private Bitmap decodedImage;
    private Bitmap previewBitmap;
    private String sourcePath;
    /**
     * True only between onResume and onPause, and checked by showScreen to decide whether to
     * commit now or defer.
     */
    private boolean resumed = false;
}
