package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * This class handles displaying an image in a dialog.
 *
 */
public class ImageDialogFragment extends DialogFragment {

    /**
     * Null exactly when the system built this fragment through the no-arg constructor, which
     * onCreateDialog uses as its signal to restore state.
     */
    private String imageName;
    private ImageLoader imageLoader;
    private Context context;
    private LowerCasePreferences settings;

    public ImageDialogFragment(Context context, LowerCasePreferences settings, String imageName, ImageLoader imageLoader) {
        this.context = context;
        this.settings = settings;
        this.imageName = imageName;
        this.imageLoader = imageLoader;
    }

    /** For the system, which re-creates a shown dialog after a rotation. */
    public ImageDialogFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageName", imageName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After re-creation, the name comes from saved state and the settings and loader are
        // fetched again. The passed-in context is not restored.
        if (imageName == null) {
            settings = LowerCasePreferences.forSkin(getActivity());
            imageName = savedInstanceState.getString("imageName");
            imageLoader = ImageLoader.getInstance();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.image_dialog_fragment,null, false);
        builder.setView(dialogView);

        LogoImageView view = (LogoImageView) dialogView.findViewById(R.id.dialog_imageview);

        StringBuilder imageTitle = new StringBuilder();

        if (imageName.contains("http://") || imageName.contains("https://")) {
            imageTitle.append(imageName);
        } else {
            // CloudDirectory is joined without a separator, so it must end with a slash. A
            // directory "c/" and name "a.png" give "c/Images/Large/a.png".
            imageTitle.append(settings.getString("CloudDirectory", ""));
            imageTitle.append("Images/");
            imageTitle.append("Large");
            imageTitle.append("/");
            imageTitle.append(imageName);
        }

        imageLoader.displayImage(imageTitle.toString(), view);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is cleared to transparent, and a tap outside closes the dialog.
        // Returning null leaves the content to the view set in onCreateDialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(true);
        return null;
    }
}
