/*
 * Holds the machinery shared by horizontal adapter views: the adapter and its observer, the scroll
 * offset xPos in pixels from the left edge of the first item, pools of reusable item views keyed
 * by view type, and touch handling for drags, flings and edge glows. Touch and fling updates move
 * xPos through scrollToX, which clamps it to 0..maxScroll(), calls the subclass's layoutChildren
 * to place views for the new offset, and reports the result to the HScrollListener. layoutChildren
 * is expected to set totalWidth and firstPosition, because maxScroll and the scroll reports read
 * them, and to take views from obtainView and give them back through recycleView.
 */
package com.dradetia.mjf.gridsched.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Base of the horizontal lists of the grid schedule: holds the adapter, the horizontal scroll
 * position (xPos, in pixels from the left of the first item), the views kept for reuse by view
 * type, and the dragging and flinging that move the position. Each change of the position is
 * reported to the scroll listener. Subclasses place the children in layoutChildren.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	/**
	 * These are the values passed to onScrollStateChanged; setScrollState reports only real
	 * changes between them.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_FLING = 2;

	/** Told of the list's scroll position and of the start and end of scrolling. */
	public interface HScrollListener {
		/**
		 * Called on every scrollToX, even when the clamped target equals the current offset. It
		 * receives the first visible position, the child count and the adapter's item count, which
		 * is 0 when there is no adapter.
		 */
		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int xPos);

		void onScrollStateChanged(AbsHListView view, int scrollState);
	}

	/** A child's size in the list; its width is the item's width. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * The adapter view type this view was obtained for; obtainView writes it and recycleView
		 * reads it to choose a scrap pool.
		 */
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/** The action mode of a multiple choice, while one runs. */
	public ActionMode choiceActionMode;
	/** Set when the adapter's data changed and the children must be made again. */
	public boolean dataChanged;

	protected ListAdapter adapter;
	/**
	 * Kept within 0..maxScroll() whenever it is set through scrollToX. firstPosition and
	 * totalWidth are written by the subclass during layoutChildren.
	 */
	protected int xPos;
	protected int firstPosition;
	protected int totalWidth;

	/**
	 * One scrap list per view type, used as a stack: recycleView appends, and obtainView takes the
	 * most recently added view.
	 */
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();
	/**
	 * Both callbacks mark the data as changed and request a layout, so the next onLayout rebuilds
	 * the children from the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	private HScrollListener scrollListener;
	private int scrollState = SCROLL_STATE_IDLE;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * A finger must move this many pixels from its down point before the move counts as a drag;
	 * smaller moves leave the touch with the children.
	 */
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * Both glows are created together on the first drag by pullEdges. endTouch and dispatchDraw
	 * test only leftEdge for null and rely on rightEdge existing whenever leftEdge does.
	 */
	private EdgeEffect leftEdge;
	private EdgeEffect rightEdge;

	public AbsHListView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// A ViewGroup skips its own drawing by default; clearing that flag makes the view draw
		// itself.
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter's observer is removed first, so later changes in that adapter no longer
		// trigger layouts of this list.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Old children and scrap views belong to the previous adapter and its view types, so both
		// are dropped and scrolling restarts at the left edge.
		removeAllViewsInLayout();
		scrapViews.clear();
		xPos = 0;
		firstPosition = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getXPos() {
		return xPos;
	}

	public void setOnScrollListener(HScrollListener listener) {
		scrollListener = listener;
	}

	public void clearChoices() {
	}

	public void rememberSyncState() {
	}

	public int getCheckedItemCount() {
		return 0;
	}

	/** Places the children for the current position. */
	protected abstract void layoutChildren();

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// dataChanged is cleared only after the subclass has laid out, so layoutChildren can still
		// read it to tell a data change from a plain scroll.
		layoutChildren();
		dataChanged = false;
	}

	/** A view for the position, reusing one of its type when one is kept. */
	protected View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		ArrayList<View> scrap = scrapViews.get(type);
		// Passing a scrap view of the same type as convertView lets the adapter rebind it instead
		// of inflating a new view; with an empty pool the adapter gets null.
		View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// If the adapter set no parameters, the view becomes WRAP_CONTENT wide and MATCH_PARENT
		// tall. Parameters of another class are copied into this class's LayoutParams so that the
		// view type can be stored.
		LayoutParams listParams = params == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
				: params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
		listParams.viewType = type;
		view.setLayoutParams(listParams);
		return view;
	}

	/** Keeps a view that left the list for reuse. */
	protected void recycleView(View view) {
		// The cast requires that the view came from obtainView, which installed this LayoutParams
		// class.
		int type = ((LayoutParams) view.getLayoutParams()).viewType;
		ArrayList<View> scrap = scrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(type, scrap);
		}
		scrap.add(view);
	}

	/**
	 * The largest offset at which the content still fills the view: items 1500 px wide in a 600 px
	 * view give 900, and content narrower than the view gives 0.
	 */
	protected int maxScroll() {
		return Math.max(0, totalWidth - getWidth());
	}

	/** Moves to the horizontal position (clamped to the list's width) and reports it. */
	public void scrollToX(int x) {
		// With maxScroll at 900, a request for 1000 gives 900 and a request for -20 gives 0.
		// Layout and redraw happen only when the offset really changes.
		int target = Math.max(0, Math.min(x, maxScroll()));
		if (target != xPos) {
			xPos = target;
			layoutChildren();
			invalidate();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(this, firstPosition, getChildCount(), adapter == null ? 0 : adapter.getCount(), xPos);
		}
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The tracker is obtained at the start of a gesture and recycled in endTouch. Every event
		// passes through here first, so the measured velocity covers the whole gesture even when a
		// child handled its start.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any running fling at its current offset and resets dragging, so
			// the slop is measured from this down point.
			scroller.forceFinished(true);
			downX = lastX = event.getX();
			dragging = false;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once a move passes the slop, the list takes the gesture away from its children, and
		// later events of the gesture go to onTouchEvent.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true claims the gesture when no child did, so the following move and up
			// events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Stops ancestors, such as a vertical scroller, from taking over the gesture
				// during the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				setScrollState(SCROLL_STATE_TOUCH_SCROLL);
				// A finger moving left from x 200 to 188 gives a target 12 px further right.
				// pullEdges receives the unclamped target, so dragging past an end shows a glow,
				// while scrollToX clamps the offset.
				int target = xPos + Math.round(lastX - event.getX());
				pullEdges(target);
				scrollToX(target);
				lastX = event.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The velocity is in pixels per second, capped at the system maximum. It is negated
			// for the fling because a finger moving right, with positive velocity, must lower
			// xPos, and the fling stays within 0..maxScroll().
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocity = (int) velocityTracker.getXVelocity();
			if (dragging && Math.abs(velocity) > minimumVelocity) {
				setScrollState(SCROLL_STATE_FLING);
				scroller.fling(xPos, 0, -velocity, 0, 0, maxScroll(), 0, 0);
				invalidate();
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}

			// Runs after the fling has been set up because it recycles the tracker whose velocity
			// was just read, and it lets any glow fade.
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(SCROLL_STATE_IDLE);
			endTouch();
			return true;
		default:
			return true;
		}
	}

	private void endTouch() {
		dragging = false;
		velocityTracker.recycle();
		velocityTracker = null;
		if (leftEdge != null) {
			leftEdge.onRelease();
			rightEdge.onRelease();
		}
	}

	private void pullEdges(int target) {
		if (leftEdge == null) {
			leftEdge = new EdgeEffect(getContext(), EdgeEffect.TOP);
			rightEdge = new EdgeEffect(getContext(), EdgeEffect.TOP);
		}
		if (target < 0) {
			// The pull is the overscroll as a fraction of the view width: a target of -30 in a 600
			// px view pulls the left glow by 0.05.
			leftEdge.onPull((float) -target / getWidth());
		} else if (target > maxScroll()) {
			rightEdge.onPull((float) (target - maxScroll()) / getWidth());
		}
	}

	@Override
	public void computeScroll() {
		// Called during each draw. While the scroller runs, its current x is applied and another
		// frame is requested; once it has stopped after a fling, the state returns to idle.
		if (scroller.computeScrollOffset()) {
			scrollToX(scroller.getCurrX());
			invalidate();
		} else if (scrollState == SCROLL_STATE_FLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (leftEdge == null) {
			return;
		}
		boolean more = false;
		if (!leftEdge.isFinished()) {
			int count = canvas.save();
			// The canvas is turned a quarter turn and shifted so the glow lies along the left
			// side, and the glow's size is given with height and width swapped to suit the rotated
			// frame.
			canvas.rotate(270);
			canvas.translate(-getHeight(), 0);
			leftEdge.setSize(getHeight(), getWidth());
			more |= leftEdge.draw(canvas);
			canvas.restoreToCount(count);
		}
		if (!rightEdge.isFinished()) {
			int count = canvas.save();
			// The opposite rotation and shift place this glow along the right side.
			canvas.rotate(90);
			canvas.translate(0, -getWidth());
			rightEdge.setSize(getHeight(), getWidth());
			more |= rightEdge.draw(canvas);
			canvas.restoreToCount(count);
		}
		// Keeps requesting frames while either glow is still animating.
		if (more) {
			invalidate();
		}
	}
}
