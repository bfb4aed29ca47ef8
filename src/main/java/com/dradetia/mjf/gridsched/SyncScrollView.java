/*
 * A scroll view that reports every change in its scroll offset to its listeners, so a group can
 * move several views together.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

public class SyncScrollView extends ScrollView {
    protected Set<ScrollListener> listeners;

    public interface ScrollListener {
        void onScrolled(SyncScrollView view, int left, int top, int oldLeft, int oldTop);
    }

    public SyncScrollView(Context context) {
        super(context);
        this.listeners = new HashSet<>();
    }

    /**
     * Listeners are kept in a set, so adding the same one twice returns false and it is still
     * called once per scroll.
     */
    public boolean addListener(ScrollListener view) {
        return this.listeners.add(view);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        for(ScrollListener listener : this.listeners) {
            listener.onScrolled(this, left, top, oldLeft, oldTop);
        }
    }
}
