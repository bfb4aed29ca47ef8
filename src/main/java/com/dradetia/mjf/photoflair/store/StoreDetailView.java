/*
 * Builds a scrolling detail panel for one store item and starts the download of that item's pack
 * when its action button is tapped. The constructor creates a transparent ScrollView holding a
 * vertical, horizontally centred LinearLayout. bindItem clears that layout and refills it with a
 * title, an action button, a description and a preview image, in that order, so the same view can
 * be rebound to another item. A tap on an enabled button builds one DownloadObject, runs a
 * StoreDetailDownloadTask and shows a PhotoFlairDialog. The task's progress and result callbacks
 * drive that dialog, and onCancel, which the dialog calls back, cancels the task and closes the
 * dialog.
 */
package com.dradetia.mjf.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.controls.PfButtonView;
import com.dradetia.mjf.photoflair.controls.PfScaledImageView;
import com.dradetia.mjf.photoflair.enums.ItemKind;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.dialog.ProgressView;
import com.dradetia.mjf.photoflair.objects.DownloadObject;
import com.dradetia.mjf.photoflair.objects.GenericObject;
import com.dradetia.mjf.photoflair.task.BitmapDownloadTask;
import com.dradetia.mjf.photoflair.task.PackDownloadTask;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.util.ArrayList;

public class StoreDetailView extends RelativeLayout implements ProgressView.CancelListener {
    private PfButtonView actionButton;
    private Context context;
    private GenericObject item;
    private ItemKind itemType;
    private LinearLayout contentLayout;
    private PhotoFlairDialog progressDialog;
    private PfScaledImageView previewImage;
    private ScrollView scrollView;
    /**
     * Assigned only by the action button's click handler, together with progressDialog; onCancel
     * and the task callbacks read both fields.
     */
    private StoreDetailDownloadTask downloadTask;
    /**
     * Id of the bound item. It names the remote zip and the preview image, and it is the format
     * argument for the local path pattern.
     */
    private String uniqueId;

    public StoreDetailView(Context ctx) {
        super(ctx);

        context = ctx;
        init();
    }

    /**
     * Called by the progress dialog when the user cancels. The running download task is asked to
     * cancel, then the dialog is closed.
     */
    @Override
    public void onCancel() {
        downloadTask.cancel(true);
        progressDialog.dismiss();
    }

    /**
     * Runs once from the constructor. Later calls to bindItem only swap the children of
     * contentLayout, so the scroll container itself is never rebuilt.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        scrollView = new ScrollView(getContext());
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setBackgroundColor(Color.TRANSPARENT);

        addView(scrollView, scrollViewParams);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.addView(contentLayout, layoutParams);
    }

    public void bindItem(GenericObject o, ItemKind type, String uniqueID) {
        item = o;
        itemType = type;

        uniqueId = uniqueID;

        // Clearing first lets a pack selection rebind this view without stacking a second set of
        // widgets under the first.
        contentLayout.removeAllViews();

        Resources r = getContext().getResources();

        DisplayMetrics d = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(d);
        //====== title label
        TextView label = new TextView(getContext());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, dpToPx(15), 0, dpToPx(15));
        label.setId(111111);
        String nameText = null;
        // A null item makes getName throw. The exception is swallowed, so the label falls back to
        // "Missing", the same text used when the name itself is null.
        try {
            nameText = item.getName();
        } catch (NullPointerException e) {
        }
        if (nameText == null) {
            label.setText("Missing");
        } else {
            label.setText(nameText);
        }
        label.setTextSize(35.0f);
        label.setTextColor(AppState.getInstance().getCellWidth().intValue());
        label.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(label, labelParams);


        //======= button

        actionButton = new PfButtonView(getContext());
        actionButton.setGravity(Gravity.CENTER);

        actionButton.setId(222222);
        String price = String.valueOf(item.getPrice());
        // Label priority: an item with a positive version that differs from its store version
        // shows NEW, e.g. version 2 with store version 3. Otherwise a price other than "0" or
        // "0.0" is shown with a dollar sign, so 1.99 gives "$1.99". Anything else shows FREE.
        if (item.getVersion() > 0 && item.getVersion() != item.getStoreVersion()) {
            actionButton.setText("NEW");
        } else if (price != null && !price.equals("0") && !price.equals("0.0")) {
            actionButton.setText("$" + price);
        } else {
            actionButton.setText("FREE");
        }

        actionButton.setTextSize(15.0f);
        actionButton.setTextColor(AppState.getInstance().getRowCount().intValue());
        actionButton.setBackgroundColor(Color.TRANSPARENT);
        actionButton.setBackgroundDrawable(AppState.getInstance().getIconDrawable());
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(dpToPx(100), dpToPx(35));
        actionParams.setMargins(0, 0, 0, dpToPx(14));
        contentLayout.addView(actionButton, actionParams);

        // A download action is attached only when the version differs from the store version.
        // Version 0 with store version 1 is clickable but is labelled by price, because the NEW
        // case needs a positive version. When the versions match, the button is dimmed and
        // disabled.
        if (item.getVersion() != item.getStoreVersion()) {
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<DownloadObject> downloadObjects = new ArrayList<DownloadObject>();
                    StringBuilder sb = new StringBuilder(AppState.getInstance().getBaseDirectory());
                    String downloadUrl;
                    String downloadPath;
                    // Only STICKER and FRAME are tested explicitly, so every other kind, STOCK
                    // included, uses the stockPhotos folder and the stock photos path pattern.
                    if (itemType == ItemKind.STICKER) {
                        sb.append("stickers/");
                        downloadPath = String.format(AssetStorage.getStickersPathPattern(context), uniqueId);
                    } else if (itemType == ItemKind.FRAME) {
                        sb.append("frames/");
                        downloadPath = String.format(AssetStorage.getFramesPathPattern(context), uniqueId);
                    } else {
                        sb.append("stockPhotos/");
                        downloadPath = String.format(AssetStorage.getStockPhotosPathPattern(context), uniqueId);
                    }

                    // For a sticker with id abc, the URL is the base directory +
                    // "stickers/abc.zip", and the local target is the sticker path pattern
                    // formatted with abc.
                    sb.append(uniqueId + ".zip");
                    downloadUrl = sb.toString();
                    DownloadObject obj = new DownloadObject(downloadUrl, downloadPath, item);
                    downloadObjects.add(obj);
                    downloadTask = new StoreDetailDownloadTask(context);
                    downloadTask.execute(downloadObjects);
                    // The dialog gets this view as its cancel listener and starts at 0 progress.
                    // The task's reportProgress updates it from then on.
                    progressDialog = new PhotoFlairDialog(context, StoreDetailView.this);
                    progressDialog.setProgress(0);
                    progressDialog.show();

                }
            });
        } else {
            // An AlphaAnimation from 0.6 to 0.6 with zero duration and fillAfter leaves the button
            // drawn at a fixed 60% opacity. Disabling the button alone would not change how it
            // looks.
            AlphaAnimation anim = new AlphaAnimation(0.60f, 0.60f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            actionButton.startAnimation(anim);
            actionButton.setEnabled(false);
        }

        //====== desc

        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dpToPx(25), dpToPx(5), dpToPx(25), dpToPx(5));
        textViewParams.setMargins(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));

        textView.setId(333333);
        String descText = null;
        // The description uses the same fallback as the title: a null item or a null description
        // shows "Missing".
        try {
            descText = item.getDescription();
        } catch (NullPointerException e) {
        }
        if (descText == null) {
            textView.setText("Missing");
        } else {
            textView.setText(descText);
        }
        textView.setTextColor(AppState.getInstance().getMaxStickers().intValue());
        textView.setBackgroundColor(AppState.getInstance().getSelectedIndex());
        contentLayout.addView(textView, textViewParams);

        //====== image

        previewImage = new PfScaledImageView(getContext(), false);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dpToPx(300), dpToPx(300));
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewImage.setPadding(0, dpToPx(6), 0, 0);
        // The tag holds the preview URL for the image view that is handed to BitmapDownloadTask.
        // For a stock item with id x, the tag is the base directory + "stockPhotos/x-preview.png".
        // The three conditional appends add at most one folder, so a kind outside the three gets
        // no folder at all.
        previewImage.setTag(new StringBuilder()
                .append(AppState.getInstance().getBaseDirectory())
                .append(itemType == ItemKind.STICKER ? "stickers/" : "")
                .append(itemType == ItemKind.FRAME ? "frames/" : "")
                .append(itemType == ItemKind.STOCK ? "stockPhotos/" : "")
                .append(uniqueId + "-preview.png")
                .toString());
        BitmapDownloadTask task = new BitmapDownloadTask(context);
        task.execute(new PfScaledImageView[]{previewImage});

        contentLayout.addView(previewImage, imageParams);
    }

    /**
     * Converts dp to pixels using the screen density, adding 0.5 before truncation to round to the
     * nearest pixel. At density 1.5, 15 dp becomes (int)(22.5 + 0.5) = 23 px.
     */
    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public String getUniqueID() {
        return uniqueId;
    }

    /**
     * Connects PackDownloadTask's callbacks to the shared progressDialog, and reloads the store
     * screen after a successful download.
     */
    private class StoreDetailDownloadTask extends PackDownloadTask {
        public StoreDetailDownloadTask(Context ctx) {
            super(ctx);
        }

        @Override
        protected void reportProgress(Integer... progress) {
            super.reportProgress(progress);
            // Only the first reported value is shown in the dialog.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void reportResult(Boolean result) {
            super.reportResult(result);
            progressDialog.dismiss();
            // Only a true result replaces the store screen. On failure the dialog closes and the
            // current detail stays as it was.
            if (result) {
                ((BasePhotoFlairActivity)context).replaceFragment(Screen.STORE);
            }
        }
    }

}
