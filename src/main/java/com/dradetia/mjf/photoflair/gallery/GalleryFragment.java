/*
 * Hosts the gallery screen: it builds a GalleryView, turns the view's button callbacks into screen
 * changes or camera and image-picker intents, and hands a captured or picked image to the editor.
 * When the activity is created it starts a chain of background tasks. RawLoadTask unpacks a raw
 * resource. If the activity has no config, QueueLoadTask then unpacks the starter pack and
 * refreshes the store button from the saved download queue. Both branches end in FileDownloadTask,
 * which fetches the assets archive, merges it and refreshes the button again. Each task callback
 * checks getActivity() before touching the UI, and the host activity captured in onAttach is used
 * by every later callback.
 */
package com.dradetia.mjf.photoflair.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.objects.DownloadQueueObject;
import com.dradetia.mjf.photoflair.task.AssetsDownloadTask;
import com.dradetia.mjf.photoflair.task.HtmlUnpackTask;
import com.dradetia.mjf.photoflair.task.StarterPackUnpackTask;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.photoflair.util.NetworkUtils;

import java.io.File;

public class GalleryFragment extends BaseFragment implements MenuCallback {
    /**
     * Holds the fragment itself so the anonymous GalleryListener can pass it to showScreen,
     * because inside that anonymous class `this` is the listener.
     */
    private GalleryFragment									self;
    /**
     * The camera writes to this fixed name under activity.getOutputFile(), and onActivityResult
     * rebuilds the same path for request 200, so both sides must use this constant; each capture
     * replaces the previous temp file.
     */
    protected static final String                           tempImageName       = GalleryFragment.class.getSimpleName() + "_" + "temp.jpg";

    private BasePhotoFlairActivity activity;
    private GalleryView                                     galleryView;

    public GalleryFragment() {
        super();
        self = this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Every later callback calls the host as a BasePhotoFlairActivity, so a host of any
            // other type fails here with a message naming its class.
            this.activity = ((BasePhotoFlairActivity)activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + BasePhotoFlairActivity.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is created, so galleryView is left unset.
        if (container == null) {
            return null;
        }
        // The listener field is set when the fragment is constructed, so it is already in place
        // when the view is built here.
        galleryView = new GalleryView(getActivity(), listener);
        return galleryView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().setBackgroundDrawable(AppState.getInstance().getEmptyDrawable());
        //unpack first, then download
        Integer[] rawResourceIds = {activity.getResources().getIdentifier(AppConstants.coreResourceName, "raw", activity.getPackageName())};
        // Starts the chain: RawLoadTask.onPostExecute picks the next step, and every step ends in
        // downloadGalleryArchive.
        new RawLoadTask(getActivity()).execute(rawResourceIds);
        //force back to go up/out no matter what the config is
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        //SHOW WELCOME MESSAGE IF THERE ARE NO GALLERY IMAGES
        if (AssetStorage.refreshGalleryPhotos(getActivity()) < 1) {
            galleryView.setWelcomeMessageVisibility(View.VISIBLE);
        }

        // The page is reloaded on each resume so that files merged by the download tasks show up;
        // loadWebContent adds a timestamp to defeat caching.
        galleryView.loadWebContent();
    }

    @Override
    public Menu prepareMenu(Menu menu) {

        return menu;
    }

    @Override
    public MenuItem prepareMenuItem(MenuItem item)
    {
        // Only the home item is handled, by acting as Back; every other item is returned
        // untouched.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                break;
        }

        return item;
    }

    private GalleryView.GalleryListener listener = new GalleryView.GalleryListener() {
        @Override
        public void openStore() {
            activity.showScreen(Screen.STORE, self);
        }

        @Override
        public void openCamera() {
            // The output path is built before the intent so the camera writes where
            // onActivityResult will look for it.
            final File tempImageFile = new File(activity.getOutputFile(), tempImageName);
            try {
                Intent intent   = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));

                //camera request
                startActivityForResult(intent, 200);
            } catch(Exception ex) {
                Toast.makeText(getActivity(), "No camera detected.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void openGallery() {
            try {
                Intent intent   = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                //gallery request
                startActivityForResult(intent, 100);
            } catch(Exception ex) {
                Toast.makeText(getActivity(), "No image gallery detected.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void openStockPhotos() {
            activity.showScreen(Screen.STOCKPHOTOS, self);
        }
    };

    /**
     * Both branches of the startup chain end here; the result of the download comes back through
     * FileDownloadTask.handleDownloadedFile.
     */
    private void downloadGalleryArchive() {
        //CALL FILE DOWNLOAD TASK ASYNCHRONOUSLY
        String assetUrl = AppState.getInstance().getBaseDirectory() + AppConstants.assets0FileName;
        String[] inputData = {assetUrl};

        new FileDownloadTask(getActivity()).execute(inputData);
    }

    class RawLoadTask extends HtmlUnpackTask {
        public RawLoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onRawLoaded(success);
        }

        /**
         * The success flag is not consulted: the chain goes on whether or not the unpack worked,
         * as long as the fragment is still attached.
         */
        protected void onRawLoaded(Boolean success) {
            if (getActivity() != null) {
                //INITIALIZE STARTERPACK TASK
                if (activity.getConfig() == null) {
                    Integer[] packResourceIds = {activity.getResources().getIdentifier(AppConstants.starterResourceName, "raw", activity.getPackageName())};
                    new QueueLoadTask(getActivity()).execute(packResourceIds);
                } else {
                    //INITIALIZE IMAGES TASK
                    downloadGalleryArchive();
                }
            }
        }
    }

    class QueueLoadTask extends StarterPackUnpackTask {
        public QueueLoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onQueueLoaded(success);
        }

        protected void onQueueLoaded(Boolean success) {
            if (getActivity() != null) {
                // The queue may be null; updateStoreButton treats null as a queue of size 0.
                DownloadQueueObject queue = AssetStorage.readDownloadQueue(getActivity());
                updateStoreButton(queue);

                //INITIALIZE IMAGES TASK
                downloadGalleryArchive();
            }
        }
    }

    class FileDownloadTask extends AssetsDownloadTask {
        public FileDownloadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(File archiveFile) {
            handleDownloadedFile(archiveFile);
        }

        protected void handleDownloadedFile(File archiveFile) {
            // A cancelled task is routed to onCancelled even though it reached onPostExecute.
            if (isCancelled() == false) {
                // The archive is merged only when a file came back and the fragment is still
                // attached; otherwise the task goes straight to the base class handling.
                if (archiveFile != null && getActivity() != null) {
                    AssetStorage.mergeAssetsUpdate(getActivity(), archiveFile);

                    DownloadQueueObject queue = AssetStorage.readDownloadQueue(getActivity());
                    // Unlike the starter-pack path, a null queue here leaves the store button as
                    // it was.
                    if (queue != null) {
                        updateStoreButton(queue);
                    }
                }

                // The base class post-execute runs for both a merged archive and a null file.
                super.onPostExecute(archiveFile);
            } else {
                onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            // A network error is shown only when the fragment is attached and no network is
            // available, so a cancel with a working network stays silent.
            if (getActivity() != null && !NetworkUtils.isNetworkAvailable(getActivity())) {
                NetworkUtils.showNetworkError(getActivity());
            }

            super.onCancelled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 200 match the ones used in openGallery and openCamera; other codes
        // are ignored.
        switch (requestCode) {
            case 100:
                //CHECK PASS RESULT
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //GET URI
                    Uri sourceImage = data.getData();

                    if (sourceImage != null) {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        //USE RESOLVER TO CALL OUT TO MEDIA STORE FOR IMAGE
                        Cursor imageCursor = this.getActivity().getContentResolver().query(sourceImage, filePathColumn, null, null, null);
                        File sourceImageFile = null;
                        //GET FILE PATH FROM MEDIA STORE CURSOR
                        if (imageCursor.moveToFirst()) {
                            try {
                                int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                                sourceImageFile = new File(imageCursor.getString(columnIndex));
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        imageCursor.close();

                        // The editor opens only for a path that exists on disk; a missing column
                        // value or a missing file both end in the toast.
                        if (sourceImageFile == null || (sourceImageFile != null && !sourceImageFile.exists()) ) {
                            Toast.makeText(this.getActivity(), "Image Error.", Toast.LENGTH_LONG).show();
                        } else {
                            openEditor(sourceImageFile);
                        }
                    }
                }
                break;
            case 200:
                // The camera result carries no data here, so the image is found at the same temp
                // path that openCamera passed to the camera.
                File file = new File(activity.getOutputFile(), tempImageName);
                if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
                    openEditor(file);
                }
                break;
        }
    }

    protected void openEditor(File file) {
        // Guards against a file that vanished between the result check and this call; nothing
        // happens in that case.
        if (file != null && file.exists()) {
            activity.setImageFile(file);
            activity.showScreen(Screen.EDITOR, self);
        }
    }

    @Override
    public Screen getController() {
        return Screen.GALLERY;
    }

    /**
     * Stores the queue on the view so that a later store-button tap can start those downloads,
     * then sets the badge from the queue size.
     */
    private void updateStoreButton(DownloadQueueObject queue) {
        AppState currentState = AppState.getInstance();
        int queueSize = (queue == null) ? 0 : queue.getSize();

        galleryView.setDownloadQueue(queue);

        //TOGGLE STORE BUTTON COUNT ON OR OFF
        if (currentState.getSoundEnabled()) {
            galleryView.getStoreButton().setUpdateNum(String.valueOf(queueSize));
            galleryView.getStoreButton().setVisibility(View.VISIBLE);
        } else if (queueSize > 0) {
            galleryView.getStoreButton().setVisibility(View.VISIBLE);
        } else {
            galleryView.getStoreButton().setVisibility(View.GONE);
        }

        //ENSURE PROPER SAVING OF BUTTON SIZES DURING PORTRAIT LANDSCAPE TWIST
        galleryView.getStoreButton().invalidate();
        galleryView.getStoreButton().requestLayout();
    }
}
