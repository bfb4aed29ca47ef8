/*
 * Hosts the store screen. It builds a StoreLayout, reads the stored asset list and the download
 * queue, fills a StorePackBarView with packs, and places a StoreDetailView for the first pack
 * below the bar. Selecting a pack in the bar rebinds that single detail view through packListener.
 * When the queue holds entries, an "Update All" menu item appears. Choosing it turns every queued
 * sticker, frame and stock photo into a DownloadObject and runs them as one
 * StoreFragmentDownloadTask behind a progress dialog, after which the store screen is replaced.
 * onAttach has to run before onActivityCreated, because the latter uses the stored activity.
 */
package com.dradetia.mjf.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.enums.ItemKind;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.dialog.ProgressView;
import com.dradetia.mjf.photoflair.objects.AssetsObject;
import com.dradetia.mjf.photoflair.objects.DownloadObject;
import com.dradetia.mjf.photoflair.objects.DownloadQueueObject;
import com.dradetia.mjf.photoflair.objects.GenericObject;
import com.dradetia.mjf.photoflair.task.PackDownloadTask;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class StoreFragment extends BaseFragment implements MenuCallback, ProgressView.CancelListener {
    private BasePhotoFlairActivity activity;
    private StoreFragmentDownloadTask downloadTask;
    private PhotoFlairDialog progressDialog;
    private StoreFragment self = this;
    private StoreDetailView detailView;
    private StoreLayout storeLayout;
    private DownloadQueueObject downloadQueue;

    /**
     * Throws ClassCastException for any host that is not a BasePhotoFlairActivity. The typed field
     * is then used for the action bar, showScreen and replaceFragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof BasePhotoFlairActivity)) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + BasePhotoFlairActivity.class.getSimpleName());
        }
        this.activity = (BasePhotoFlairActivity) activity;
    }

    private StoreLayout.Listener downloadListener = new StoreLayout.Listener() {
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment is not being placed in a view hierarchy, so no view
        // is created.
        if (container == null) {
            return null;
        }
        // Needed so the host offers this fragment its menu callbacks, which add Update All and
        // handle the home button.
        setHasOptionsMenu(true);
        storeLayout = new StoreLayout(getActivity(), downloadListener);

        return storeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The assets file name is formatted into the scripts path pattern to locate the stored
        // asset list. The download queue read next decides later whether Update All is offered.
        AssetsObject assetsJSON = AssetStorage.readAssets(new File(String.format(AssetStorage.getScriptsPathPattern(activity), AppConstants.assetsFileName)));
        downloadQueue = AssetStorage.readDownloadQueue(activity);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: setAssets creates the scroll view, buildPackLayout creates the row inside
        // it, and refreshPackItems fills the row and marks the first tile selected.
        StorePackBarView packBar = new StorePackBarView(activity);
        packBar.setAssets(assetsJSON);
        packBar.setOnPackBarSelectedListener(packListener);
        packBar.buildPackLayout();
        packBar.refreshPackItems();
        // The id lets the detail view be laid out BELOW the bar.
        packBar.setId(555555);

        RelativeLayout.LayoutParams packbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        storeLayout.addView(packBar, packbarParams);

        // A detail view is created only when at least one pack exists, and it shows the same first
        // tile that refreshPackItems marked as selected. If that tile has no object, the view is
        // created but not added to the layout.
        if (packBar.getNumPackbarChildren() > 0) {
            GenericObject obj = ((PackItemView) packBar.getScrollLayout().getChildAt(0)).getObject();
            ItemKind type = ((PackItemView) packBar.getScrollLayout().getChildAt(0)).getType();
            String uniqueID = ((PackItemView) packBar.getScrollLayout().getChildAt(0)).getUniqueID();
            detailView = new StoreDetailView(activity);
            if (obj != null) {
                detailView.bindItem(obj, type, uniqueID);
                RelativeLayout.LayoutParams detailViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                detailViewParams.addRule(RelativeLayout.BELOW, packBar.getId());

                storeLayout.addView(detailView, detailViewParams);
            }
        }
    }

    @Override
    public Menu prepareMenu(final Menu menu) {
        // Update All is added only when the queue holds at least one entry. Its id, 10000001, is
        // matched again in prepareMenuItem.
        if (downloadQueue != null && downloadQueue.getSize() > 0) {
            MenuItem updateAll = menu.add(0, 10000001, 1, "Update All");
            updateAll.setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return menu;
    }

    @Override
    public MenuItem prepareMenuItem(MenuItem item) {
        // The home button, enabled as up navigation in onActivityCreated, returns to the gallery.
        // Other ids are returned unchanged.
        switch (item.getItemId()) {
            case 10000001:
                startDownloadAll();
                break;
            case android.R.id.home:
                activity.showScreen(Screen.GALLERY, self);
                break;
        }

        return item;
    }

    /**
     * Builds one DownloadObject per queued entry, taking the sticker map first, then frames, then
     * stock photos, so the task receives them grouped in that order. Each map key is the pack id.
     * For sticker key abc, the URL is the base directory + "stickers/abc.zip" and the local path
     * comes from the sticker pattern.
     */
    private void startDownloadAll() {
        ArrayList<DownloadObject> downloadObjects = new ArrayList<DownloadObject>();

        for (Map.Entry entry : downloadQueue.getStickerHash().entrySet()) {
            String downloadUrl = AppState.getInstance().getBaseDirectory() + "stickers/" + entry.getKey() + ".zip";
            String downloadPath = String.format(AssetStorage.getStickersPathPattern(getActivity()), entry.getKey());
            // The raw Map.Entry yields Object values, so each value is cast to GenericObject. A
            // value of any other type would throw ClassCastException here.
            DownloadObject obj = new DownloadObject(downloadUrl, downloadPath, (GenericObject) entry.getValue());
            downloadObjects.add(obj);
        }
        for (Map.Entry entry : downloadQueue.getFrameHash().entrySet()) {
            String downloadUrl = AppState.getInstance().getBaseDirectory() + "frames/" + entry.getKey() + ".zip";
            String downloadPath = String.format(AssetStorage.getFramesPathPattern(getActivity()), entry.getKey());
            DownloadObject obj = new DownloadObject(downloadUrl, downloadPath, (GenericObject) entry.getValue());
            downloadObjects.add(obj);
        }
        for (Map.Entry entry : downloadQueue.getStockPhotoHash().entrySet()) {
            String downloadUrl = AppState.getInstance().getBaseDirectory() + "stockPhotos/" + entry.getKey() + ".zip";
            String downloadPath = String.format(AssetStorage.getStockPhotosPathPattern(getActivity()), entry.getKey());
            DownloadObject obj = new DownloadObject(downloadUrl, downloadPath, (GenericObject) entry.getValue());
            downloadObjects.add(obj);
        }


        // Both fields are replaced on each run and shared with onCancel and the task callbacks.
        downloadTask = new StoreFragmentDownloadTask(getActivity());
        downloadTask.execute(downloadObjects);
        progressDialog = new PhotoFlairDialog(getActivity(), this);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    /**
     * Unlike the detail view's task, this one replaces the store screen whatever the result, so a
     * failed batch also reloads it.
     */
    private class StoreFragmentDownloadTask extends PackDownloadTask {
        public StoreFragmentDownloadTask(Context ctx) {
            super(ctx);
        }

        @Override
        protected void reportProgress(Integer... progress) {
            super.reportProgress(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void reportResult(Boolean result) {
            super.reportResult(result);
            progressDialog.dismiss();
            activity.replaceFragment(Screen.STORE);
        }
    }

    /**
     * Invoked by the progress dialog. It cancels the batch task and closes the dialog.
     */
    @Override
    public void onCancel() {
        downloadTask.cancel(true);
        progressDialog.dismiss();
    }

    /**
     * Rebinds the single detail view to the tapped pack instead of creating a new one.
     * requestLayout and invalidate make the view measure and draw its new children.
     */
    private StorePackBarView.OnPackBarSelectedListener packListener = new StorePackBarView.OnPackBarSelectedListener() {
        @Override
        public void onPackSelected(View view, ItemKind type, String uniqueID) {
            PackItemView v = ((PackItemView) view);
            detailView.bindItem(v.getObject(), type, uniqueID);
            detailView.requestLayout();
            detailView.invalidate();
        }
    };

    /**
     * Identifies this fragment as the STORE screen, the same value both download tasks pass to
     * replaceFragment.
     */
    @Override
    public Screen getController() {
        return Screen.STORE;
    }
}
