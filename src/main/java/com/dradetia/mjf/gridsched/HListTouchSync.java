/*
 * Keeps a group of horizontal lists scrolling together by replaying a touch on one list to all the
 * others. Adding a list installs this object as the list's touch listener. Scroll callbacks from
 * the touched list record its first visible item and offset, and pass its x position on to sync
 * listeners. The activeView field, set during replay, stops replayed events from being replayed
 * again.
 */
package com.dradetia.mjf.gridsched;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dradetia.mjf.gridsched.widget.AbsHListView;
import com.dradetia.mjf.gridsched.widget.HListView;

public class HListTouchSync extends SyncGroup<HListView> implements
        GestureDetector.OnGestureListener,
        View.OnTouchListener,
        AbsHListView.HScrollListener {
    protected GestureDetector gestureDetector;
    protected HListView activeView;
    protected boolean scrolling;
    protected int firstChildLeft = 0;
    protected int firstVisiblePosition = 0;

    @Override
    public boolean add(HListView view) {
        if(super.add(view)) {
            view.setOnTouchListener(this);
            // One detector, created from the first list added, serves the whole group. A list that
            // is already present returns false and is not rewired.
            if(this.gestureDetector == null)
                this.gestureDetector = new GestureDetector(view.getContext(), this);

            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int xPos) {
        if(view.getChildCount() > 0) {
            this.firstVisiblePosition = view.getFirstVisiblePosition();
            this.firstChildLeft = view.getChildAt(0).getLeft();
        }
        notifyScrollStateChanged(view.getXPos());
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        // Any non-zero state counts as scrolling, which makes onDown decline new gestures.
        this.scrolling = scrollState != 0;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return !this.scrolling;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        HListView activeView = (HListView) v;

        // During replay activeView is set, so events reaching the other lists take this branch:
        // those lists stop reporting scrolls and feed the detector.
        if(this.activeView != null) {
            activeView.setOnScrollListener(null);
            ret = this.gestureDetector.onTouchEvent(event);
        }
        else {
            // Replay the touch on every other list so all rows scroll together
            activeView.setOnScrollListener(this);
            this.activeView = activeView;
            for(HListView view : this.items) {
                if(view != this.activeView)
                    view.dispatchTouchEvent(event);
            }
            // activeView is cleared after replay. The touched list gets false back and handles the
            // event itself.
            this.activeView = null;
        }

        return ret;
    }
}
