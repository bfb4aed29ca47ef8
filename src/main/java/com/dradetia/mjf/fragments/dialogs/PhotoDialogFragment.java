/*
 * Offers a two-item list, camera or gallery, and passes the chosen index (0 or 1) to the
 * AlertListener. The negative button and any cancel both finish the host activity, so the host
 * never stays open without a choice being made.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;

/**
 * This dialog handles selecting a photo from the gallery or camera.
 *
 */
public class PhotoDialogFragment extends DialogFragment {

    /**
     * Set through setItemListener and not kept across re-creation. When it is null, a tap on a
     * list item does nothing.
     */
    private ActivityContracts.AlertListener itemListener;

    public static PhotoDialogFragment newInstance() {
        return new PhotoDialogFragment();
    }

    public PhotoDialogFragment() {
        // Default empty constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item order fixes the reported index: 0 is the camera and 1 is the gallery.
        final CharSequence[] cameraItems = {"Take With Camera", "Pick From Gallery"};

        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_menu_camera)
                .setTitle(R.string.photo_dialog_title)
                // Negative button closes the activity
                .setNegativeButton(R.string.photo_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                }).setItems(cameraItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        if(itemListener != null) {
                            itemListener.onItemSelected(position);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // A cancel can arrive when the fragment is no longer attached; this check then skips the
        // finish.
        if(getActivity()!=null) {
            getActivity().finish();
        }
    }

    public void setItemListener(ActivityContracts.AlertListener listener) {
        itemListener = listener;
    }
}
