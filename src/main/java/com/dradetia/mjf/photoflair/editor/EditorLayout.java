/*
 * A full-screen RelativeLayout whose only child is a FrameLayout filling it. EditorFragment
 * returns it as its view and later adds the EditorWebView into getWebContainer.
 */
package com.dradetia.mjf.photoflair.editor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class EditorLayout extends RelativeLayout {

    private FrameLayout webContainer;

    public EditorLayout(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs in the constructor, so getWebContainer is non-null once the layout exists.
        setup();
    }

    public void setup() {

        getContext().getResources();

        createWebContainer();
    }

    /**
     * Casts the context to Activity to reach the window manager, so the layout must be built with
     * an Activity, as EditorFragment does with getActivity().
     */
    private void createWebContainer() {

        getContext().getResources();
        DisplayMetrics display = new DisplayMetrics();

        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);

        webContainer = new FrameLayout(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(webContainer, params);
    }

    public FrameLayout getWebContainer() {
        return webContainer;
    }

}
