/*
 * A header that sits over a ListView and slides up with it as the list scrolls, until only its
 * bottom container stays pinned at the top. onFinishInflate binds the top and bottom containers,
 * so configure must run after inflation. configure places an optional top view, stacks up to two
 * subviews in the bottom container, and takes over the list's scroll listener. On each scroll
 * event the control moves itself by setting its top margin, then forwards an adjusted first-row
 * index to the caller's listener.
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradetia.mjf.R;

public class ListViewHeaderControl extends LinearLayout {

    private View firstSubview;
    private View secondSubview;
    private ListView listView;
    private LinearLayout subviewContainer = null;
    private AbsListView.OnScrollListener scrollListener;
    private int topOffset;
    private Context context;

    private FrameLayout topContainer;
    private FrameLayout bottomContainer;

    public ListViewHeaderControl(Context context) {
        super(context);
        this.context = context;
    }

    public ListViewHeaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Binds all the view controls after the view has been inflated.
        super.onFinishInflate();
        bindContainers();
    }

    private void bindContainers() {
        topContainer = (FrameLayout) this.findViewById(R.id.top_container);
        bottomContainer = (FrameLayout) this.findViewById(R.id.bottom_container);
    }

    /**
     * Replaces any scroll listener already set on tableView; from then on the caller's listener
     * receives events only through internalScrollListener.
     */
    public void configure(ViewGroup topView, ViewGroup firstSubview, View view, ListView tableView, AbsListView.OnScrollListener tableViewDelegate, int bgColor) {
        this.scrollListener = tableViewDelegate;
        setTopView(topView);
        addSubviews(firstSubview, view);
        setParentListView(tableView);
        this.setBackgroundColor(bgColor);
    }

    private void setTopView(ViewGroup view) {
        if (view != null) {
            topContainer.addView(view);
            // Marked clickable so touches on the header are consumed here instead of reaching the
            // views behind it.
            topContainer.setClickable(true);
        }
    }

    private void addSubviews(ViewGroup header, View view) {
        this.firstSubview = header;
        this.secondSubview = view;
        if (header != null || view != null) {
            subviewContainer = new LinearLayout(context);
            subviewContainer.setOrientation(LinearLayout.VERTICAL);
            if (header != null) {
                subviewContainer.addView(header);
            }

            if (view != null) {
                // The second view is first detached from its current parent, since a view can
                // belong to only one parent at a time.
                ViewGroup parentView = (ViewGroup) view.getParent();
                parentView.removeView(view);
                subviewContainer.addView(view);
            }

            bottomContainer.addView(subviewContainer);
            bottomContainer.setClickable(true);
        }
    }

    private void setParentListView(ListView tableView) {
        this.listView = tableView;
        this.listView.setOnScrollListener(internalScrollListener);
    }


    /**
     * Rewrites the layout params only when the offset changes; the cast requires this view's
     * parent to be a FrameLayout.
     */
    private void applyTopOffset(int offset) {
        if (topOffset != offset) {
            topOffset = offset;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.setMargins(0, offset, 0, 0);
            this.setLayoutParams(params);
        }
    }

    private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (listView.getChildCount() > 0) {
                // While the first row is at the top, the header follows that row's top edge; once
                // the row passes -(height - bottom height), the offset stays pinned there. For
                // example, with a height of 300 and a bottom height of 100, a row top of -150 sets
                // -150, while -250 pins the offset at -200.
                if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= -ListViewHeaderControl.this.getHeight() + bottomContainer.getHeight()) {
                    applyTopOffset(listView.getChildAt(0).getTop());
                } else if (listView.getFirstVisiblePosition() >= 0) {
                    applyTopOffset(-getHeight() + bottomContainer.getHeight());
                }

                if (scrollListener != null && scrollListener instanceof AbsListView.OnScrollListener && subviewContainer != null) {
                    // topLimit is the scroll distance at which the first row leaves the area under
                    // the pinned bottom container. When a second subview exists, its height is
                    // added: child 0 when it is alone, child 1 when both subviews exist.
                    float topLimit = 0;
                    if (secondSubview == null) {
                        topLimit = listView.getChildAt(0).getHeight() - bottomContainer.getHeight();
                    } else if (firstSubview == null) {
                        topLimit = listView.getChildAt(0).getHeight() - bottomContainer.getHeight() + subviewContainer.getChildAt(0).getHeight();
                    } else {
                        topLimit = listView.getChildAt(0).getHeight() - bottomContainer.getHeight() + subviewContainer.getChildAt(1).getHeight();
                    }
                    int rowToUse = 0;
                    // Past that limit the next row is reported, capped at the last index; for
                    // example, first visible item 4 of 5 items reports 4, not 5.
                    if (Math.abs(listView.getChildAt(0).getTop()) > topLimit) {
                        rowToUse = (firstVisibleItem + 1 <= totalItemCount - 1) ? firstVisibleItem + 1 : totalItemCount - 1;
                    } else {
                        rowToUse = firstVisibleItem;
                    }
                    scrollListener.onScroll(view, rowToUse, visibleItemCount, totalItemCount);
                }
            }
        }
    };

    public void setTopContainerVisibility(int visibility) {
        topContainer.setVisibility(visibility);
    }

}
