/*
 * Hosts the photo editor screen. On view creation it downsamples the activity's image file,
 * Base64-encodes it and stores it on the activity through setSearchQuery. It then builds an
 * EditorLayout, and onActivityCreated adds an EditorWebView to it that reads that string back into
 * the editor page. The web view reports back through setUndoVisible, which makes prepareMenu add
 * an undo item, and through completeEditing, which moves to the completion screen. The home button
 * opens a confirmation dialog: yes returns to the gallery, no just closes it. onCreateView must
 * run before onActivityCreated, which adds the web view into containerLayout and needs the encoded
 * image already stored.
 */
package com.dradetia.mjf.photoflair.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.dialog.ResetView;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.io.FileInputStream;
import java.io.InputStream;

public class EditorFragment extends BaseFragment implements MenuCallback {

    /**
     * Only the test viewType == NO_CROPPING matters when the web view is built, so a null viewType
     * behaves like CROPPING.
     */
    public enum ViewType {
        NO_CROPPING,
        CROPPING
    }

    private ViewType viewType;
    /**
     * Self reference for the anonymous dialog listener, where this would mean the listener instead
     * of the fragment.
     */
    private EditorFragment fragment;
    private BasePhotoFlairActivity activity;
    private PhotoFlairDialog progressDialog;
    private EditorLayout containerLayout;
    private EditorWebView editorWebView;
    /**
     * Set by the page through setUndoVisible and read by prepareMenu each time the menu is
     * rebuilt.
     */
    private Boolean undoVisible = false;

    /**
     * Leaves viewType null unless onCreateView or onActivityCreated restores it from saved state.
     */
    public EditorFragment() {
        super();
        fragment = this;
    }

    public EditorFragment(ViewType type) {
        super();
        viewType = type;
        fragment = this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time so later calls such as getImageFile, setSearchQuery and showScreen
        // can rely on the cast field.
        if (!(activity instanceof BasePhotoFlairActivity)) {
            String className1 = activity.getClass().getSimpleName();
            String className2 = BasePhotoFlairActivity.class.getSimpleName();
            throw new ClassCastException(className1 + " must " +
                    "implement " +
                    className2);
        } else {
            this.activity = (BasePhotoFlairActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the mode after recreation, since a fragment rebuilt by the system goes through
        // the no-arg constructor and loses the argument.
        if (savedInstanceState != null) {
            viewType = (ViewType) savedInstanceState.getSerializable("ViewType");
        }
        if (container == null) {
            return null;
        }
        // Lets prepareMenu and prepareMenuItem take part in the action bar menu.
        setHasOptionsMenu(true);

        scaleImage();

        containerLayout = new EditorLayout(getActivity());
        return containerLayout;
    }

    /**
     * Decodes in two passes: first bounds only, then pixels with a sample size picked from the
     * larger side. It passes the bitmap through AssetStorage.scaleBitmap with 1500, encodes it to
     * Base64 and hands the string to the activity, where EditorWebView reads it with
     * getSearchQuery. Any exception is printed and swallowed.
     */
    private void scaleImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            InputStream stream = new FileInputStream(activity.getImageFile());
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. The
            // stream is closed before the second decode reopens the file by path.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            int scaledImageWidth;
            int scaledImageHeight;
            scaledImageWidth = options.outWidth;
            scaledImageHeight = options.outHeight;
            stream.close();

            // Must be reset, otherwise the second decode would again return bounds only and no
            // bitmap.
            options.inJustDecodeBounds = false;

            // An image of 1200x800 passes only the last test and gets sample size 2, decoding to
            // about 600x400. Images with both sides up to 1000 keep the default sample size.
            if (scaledImageWidth > 3000 || scaledImageHeight > 3000) {
                options.inSampleSize = 4;
            } else if (scaledImageWidth > 2000 || scaledImageHeight > 2000) {
                options.inSampleSize = 3;
            } else if (scaledImageWidth > 1000 || scaledImageHeight > 1000) {
                options.inSampleSize = 2;
            }
            Bitmap scaledBitmap = BitmapFactory.decodeFile(activity.getImageFile().getAbsolutePath(), options);
            scaledBitmap = AssetStorage.scaleBitmap(scaledBitmap, 1500);
            activity.setSearchQuery(AssetStorage.encodeBitmapToBase64(scaledBitmap));

            // Shows the up affordance so the home item reaches prepareMenuItem.
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            viewType = (ViewType) savedInstanceState.getSerializable("ViewType");
        }
        // The flag is true only for NO_CROPPING. EditorWebView then adds ps=1 to the page URL.
        editorWebView = new EditorWebView(activity, this, viewType == ViewType.NO_CROPPING);
        // Passing false clears the in-memory cache only, not the cache files on disk.
        editorWebView.clearWebCache();
        containerLayout.getWebContainer().addView(editorWebView);

        // Dialog answers arrive through dialogCallbacks. Touching outside only cancels the dialog
        // and triggers neither answer.
        progressDialog = new PhotoFlairDialog(activity, dialogCallbacks);
        progressDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onCreateView and onActivityCreated read back.
        outState.putSerializable("ViewType", viewType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Menu prepareMenu(Menu menu) {
        // The item appears only after the page reports pageState 1. EditorWebView then invalidates
        // the menu so that this method runs again.
        if (isUndoVisible()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            BitmapDrawable undoDrawable = AppState.getInstance().getPlaceholderDrawable();
            undoDrawable.setTargetDensity(metrics);
            // Id 12345 must match the case in prepareMenuItem.
            menu.add(Menu.NONE, 12345, 1, "undo").setIcon(undoDrawable).setVisible(true)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return menu;
    }

    @Override
    public MenuItem prepareMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 12345:
                // Asks the page script to reset its canvas. undoVisible is not cleared here, so
                // the item stays.
                editorWebView.getWebView().loadUrl("javascript:CT.resetCanvas()");
                break;
            // Up does not navigate directly. It opens the confirmation dialog, and the screen
            // changes only on yes.
            case android.R.id.home:
                showProgress();
                break;
        }

        return item;
    }

    @Override
    public Screen getController() {
        return Screen.EDITOR;
    }

    private Boolean isUndoVisible() {
        return undoVisible;
    }

    public void setUndoVisible(Boolean visible) {
        undoVisible = visible;
    }

    /**
     * Called by the web view after the page alerts a data:image string and the activity has stored
     * it.
     */
    public void completeEditing() {
        activity.showScreen(Screen.COMPLETE, fragment);
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    private ResetView.ResetListener dialogCallbacks = new ResetView.ResetListener() {

        @Override
        public void onYes() {
            hideProgress();
            activity.showScreen(Screen.GALLERY, fragment);
        }

        @Override
        public void onNo() {
            hideProgress();
        }
    };


}
