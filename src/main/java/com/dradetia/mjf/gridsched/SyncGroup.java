/*
 * Shared base for groups of views that scroll together. Members are kept in a set, and sync
 * listeners are told about scroll offsets and horizontal positions.
 */
package com.dradetia.mjf.gridsched;

import java.util.HashSet;
import java.util.Set;

public abstract class SyncGroup<T> {
    protected Set<SyncListener> listeners;
    protected Set<T> items;

    /**
     * Returns false for an item that is already present, so subclasses can skip rewiring
     * duplicates.
     */
    public boolean add(T item) {
        return this.items.add(item);
    }

    public SyncGroup() {
        this.listeners = new HashSet<>();
        this.items = new HashSet<>();
    }

    /**
     * Removes members only. Listeners stay registered.
     */
    public void clear() {
        this.items.clear();
    }

    public void notifyScrolled(int left, int top, int oldLeft, int oldTop) {
        for(SyncListener listener : this.listeners) {
            listener.onScrolled(left, top, oldLeft, oldTop);
        }
    }

    public void notifyScrollStateChanged(int xPos) {
        for(SyncListener listener : this.listeners) {
            listener.onScrollStateChanged(xPos);
        }
    }

    public interface SyncListener {
        void onScrollStateChanged(int xPos);

        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }
}
