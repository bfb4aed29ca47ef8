/*
 * Shows one of three panels in a dialog without a title bar, choosing the panel by the listener
 * type passed in. Each constructor casts the context to BasePhotoFlairActivity, removes the title
 * feature and sets the matching view as content. Only the ProgressView constructor keeps its view
 * in a field, which setProgress later uses.
 */
package com.dradetia.mjf.photoflair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;

public class PhotoFlairDialog extends Dialog {
    BasePhotoFlairActivity activity;
    ProgressView progressView;

    /**
     * A bare null listener argument will not compile, because all three constructors match; cast
     * it to the wanted listener type.
     */
    public PhotoFlairDialog(Context context, ResetView.ResetListener listener) {
        super(context);
        // The context must be a BasePhotoFlairActivity, or this cast throws ClassCastException.
        activity = (BasePhotoFlairActivity) context;
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ResetView view = new ResetView(activity, listener);
        this.setContentView(view);
    }

    public PhotoFlairDialog(Context context, ConfirmView.ConfirmListener listener) {
        super(context);
        activity = (BasePhotoFlairActivity) context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConfirmView view = new ConfirmView(activity, listener);
        this.setContentView(view);
    }

    public PhotoFlairDialog(Context context, ProgressView.CancelListener listener) {
        super(context);
        activity = (BasePhotoFlairActivity) context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressView = new ProgressView(activity, listener);
        this.setContentView(progressView);
    }

    /**
     * Valid only on a dialog built with a CancelListener. The other constructors leave
     * progressView null, so calling this on those dialogs throws NullPointerException.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

}
