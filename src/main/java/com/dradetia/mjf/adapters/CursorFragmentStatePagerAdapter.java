/*
 * Shows one Fragment per cursor row in a ViewPager, and keeps the saved state of pages that scroll
 * away so they can be rebuilt later. instantiateItem and destroyItem queue their add and remove
 * operations on one shared FragmentTransaction, created on first need. finishUpdate then commits
 * and runs that transaction, so the pager must call it after each batch. fragments and savedStates
 * are lists indexed by page position and padded with nulls. swapCursor sets a flag that the next
 * getItemPosition call consumes to move the fragment stored at position 0.
 */
package com.dradetia.mjf.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CursorFragmentStatePagerAdapter extends
	PagerAdapter {
	
	private Cursor cursor;
	/**
	 * Set by swapCursor and read by the next getItemPosition call, which also clears
	 * positionChanged.
	 */
	private int changedPosition;
	private boolean positionChanged;
	private final FragmentManager fragmentManager;
	/**
	 * Null between batches; the first instantiateItem or destroyItem of a batch opens it and
	 * finishUpdate closes it.
	 */
	private FragmentTransaction curTransaction = null;
	
    /**
     * Index is the page position; a null entry means no state was saved for that page.
     */
    protected ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment curPrimary = null;
    
    public CursorFragmentStatePagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
    	this.fragmentManager = fragmentManager;
    	this.cursor = cursor;
    }

    @Override
    public void startUpdate(View container) {
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        // A fragment that is still live at this position is returned as is, without queuing
        // anything.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        
        // createFragment reads columns from the cursor's current row, so the cursor must be moved
        // to this page's row first.
        cursor.moveToPosition(position); //need this for createFragment
        
        Fragment fragment = createFragment(cursor);
        
        // State saved by destroyItem for the same position is applied before the fragment is
        // added, so the page comes back as it was left.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        
        // Pads with nulls so set() has an index, e.g. size 2 and position 4 add three nulls, then
        // index 4 is filled.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        
        // The menu stays hidden until setPrimaryItem makes this page current.
        fragment.setMenuVisibility(false);
        fragments.set(position, fragment);
        
        // Only queued here; nothing is added until finishUpdate commits.
        curTransaction.add(container.getId(), fragment);
        
        return fragment;
	}

	@Override
    public void destroyItem(View container, int position, Object obj) {
		Fragment fragment = (Fragment) obj;
        
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        
        // Pads savedStates the same way; fragments is not padded, so position must be one that
        // instantiateItem filled.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        
        // State is captured before the remove is queued, while the fragment is still attached.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        fragments.set(position, null);
        
        curTransaction.remove(fragment);
        
        System.gc();
	}

	@Override
    public void setPrimaryItem(View container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility changes only when the current page changes, so the old primary is hidden
        // and the new one is shown once.
        if (fragment != curPrimary) {
            if (curPrimary != null) {
                curPrimary.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            curPrimary = fragment;
        }
    }

	public Fragment getPrimaryItem() {
    	return curPrimary;
    }
    
	@Override
    public void finishUpdate(View container) {
        // The commit is executed at once rather than later, so added fragments exist before the
        // pager goes on to match views.
        if (curTransaction != null) {
        	curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a child view when that view is the fragment's own root view.
        return ((Fragment)object).getView() == view;
    }
    
    @Override
    public Parcelable saveState() {
        // The bundle holds a "states" array plus one "f<index>" entry per live fragment; it stays
        // null if there is nothing to store.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i=0; i<fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // E.g. a fragment at position 3 is stored under "f3", and restoreState parses the
                // 3 back.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
        	Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are emptied before refilling, even when the bundle has no "states" array.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i=0; i<fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // "states" does not start with "f", so only fragment keys reach parseInt, e.g.
                // "f3" gives index 3.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("FragmentStatePagerCursorAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
    	// With no cursor the pager shows no pages.
    	return (cursor != null) ? cursor.getCount() : 0;
    }

    /**
	 * Do we want to tell the ViewPager that the object has moved to a new position?
	 * If so return the changed position, else POSITION_UNCHANGED.
	 */
	@Override 
	public int getItemPosition(Object object) {
		// The pager calls this for each item, but only the first call after swapCursor moves
		// anything. E.g. changedPosition 2 with fragments [A,B] pads to [A,B,null], sets it to
		// [A,B,A], clears index 0 to give [null,B,A], and returns 2.
		int itemPosition = POSITION_UNCHANGED;
		if (positionChanged) {
			positionChanged = false;
			
			// take the fragment stored at position 0
			Fragment frag1 = fragments.get(0);

			// pad the list up to the changed position
			while (fragments.size() <= changedPosition) 
	            fragments.add(null);
	        
			// store frag1 at the new changed position
	        fragments.set(changedPosition, frag1);
	        
	        // delete the old store at pos 0, which should be frag1
	        if (changedPosition != 0) fragments.set(0, null);
	        
	        itemPosition = changedPosition;
		}
        
        return itemPosition; 
	}
    
	/**
	 * Called with the cursor already on the row for the page being created.
	 */
	public abstract Fragment createFragment(Cursor c);
	
	/**
	 * The same cursor returns null and leaves the flags alone; otherwise the old cursor is
	 * returned unclosed, for the caller to handle.
	 */
	public Cursor swapCursor(Cursor newCursor, int position) {
		if (newCursor == cursor) return null;
		Cursor oldCursor = cursor;
		positionChanged = true;
		changedPosition = position;
		cursor = newCursor;
		
	    return oldCursor;
	}
}
