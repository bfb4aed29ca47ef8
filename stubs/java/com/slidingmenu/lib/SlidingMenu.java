/* Stand-in for jfeinstein10's SlidingMenu library, which no registry serves: a menu laid behind
 * the activity's content, shown by sliding the content aside until only the behind offset of it
 * stays in view. Touch dragging, shadow and fade are not drawn; only the members the app calls. */
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the activity's content views above the menu, in the activity's content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, so only the content frame's children are moved, unlike
        // SlidingMenu, where SLIDING_WINDOW moves the window's decor content, title bar included.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * animate is ignored and the content jumps aside at once, unlike SlidingMenu, which scrolls it
     * over when animate is true.
     */
    public void showMenu(boolean animate) {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        behind.setPadding(0, 0, behindOffset, 0);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void toggle(boolean animate) {
        if (!menuShowing) {
            showMenu(animate);
            return;
        }
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
