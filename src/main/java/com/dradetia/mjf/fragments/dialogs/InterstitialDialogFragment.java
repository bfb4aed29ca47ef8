/*
 * Shows an InterstitialAd's view inside an AlertDialog. A negative button closes it, and a
 * positive button is added only when the ad has a URL, which it opens through AppHelper.openUrl.
 * The ad view's own close button is hidden because the dialog buttons take its place. The dialog
 * dismisses itself whenever the fragment pauses.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.ads.InterstitialAd;
import com.dradetia.mjf.util.AppHelper;

/**
 * This fragment displays the Interstitial as a modal dialog.
 *
 */
public class InterstitialDialogFragment extends DialogFragment {

    /**
     * Set only by newInstance; the no-arg constructor leaves it null.
     */
    private InterstitialAd interstitial;

    public static InterstitialDialogFragment newInstance(InterstitialAd interstitial) {
        return new InterstitialDialogFragment(interstitial);
    }

    /**
     * Default empty constructor.
     */
    public InterstitialDialogFragment() {
        // Do nothing
    }

    /**
     * Main constructor.
     *
     * @param interstitial The interstitial to display
     */
    private InterstitialDialogFragment(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ad view is inflated with the application context, not the activity.
        ViewGroup parent = (ViewGroup) interstitial.createView(EventApplication.getAppContext());
        View closeButton = parent.findViewById(R.id.interstitial_close_button);
        closeButton.setVisibility(View.GONE);

        // Build the alert dialog with the interstitial view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(parent)
                .setCancelable(true)
                .setNegativeButton(R.string.interstitial_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The URL is checked here to decide whether the button exists, and read again when it is
        // clicked.
        if(!TextUtils.isEmpty(interstitial.getUrl()))  {
            builder.setPositiveButton(R.string.interstitial_dialog_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    String url = interstitial.getUrl();
                    if(!TextUtils.isEmpty(url)) {
                        // Start new url based intent
                        if(!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        AppHelper.openUrl(getActivity(), url);
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onPause() {
        // Dismissing on every pause means the dialog never outlasts the screen it was shown on.
        dismiss();
        super.onPause();
    }
}
