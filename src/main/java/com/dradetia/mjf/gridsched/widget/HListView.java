package com.dradetia.mjf.gridsched.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal list: the adapter's views side by side from left to right, each as wide as its
 * layout parameters say and as tall as the list. Only the views in sight are children; the
 * others go back for reuse.
 */
public class HListView extends AbsHListView {

	public HListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void layoutChildren() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			removeViewInLayout(child);
			recycleView(child);
		}
		totalWidth = 0;
		firstPosition = 0;
		if (adapter == null) {
			return;
		}
		int height = getHeight();
		int left = -xPos;
		boolean foundFirst = false;
		for (int position = 0; position < adapter.getCount(); position++) {
			View view = obtainView(position);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: params.width == ViewGroup.LayoutParams.MATCH_PARENT
							? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int right = left + view.getMeasuredWidth();
			if (right > 0 && left < getWidth()) {
				if (!foundFirst) {
					firstPosition = position;
					foundFirst = true;
				}
				addViewInLayout(view, -1, params, true);
				view.layout(left, 0, right, height);
			} else {
				recycleView(view);
			}
			left = right;
			totalWidth += view.getMeasuredWidth();
		}
		if (xPos > maxScroll()) {
			xPos = maxScroll();
			layoutChildren();
		}
	}
}
