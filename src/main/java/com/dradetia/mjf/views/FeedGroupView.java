package com.dradetia.mjf.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A timeline entry from its JSON item: title, content, image and time. A group's first entry can
 * show or hide the entries under it; an entry with a link opens it when tapped.
 */
public class FeedGroupView extends ListCellView {

	/** Told what the user did with an entry. */
	public interface CellCallbacks {
		void onExpandGroup(int groupPosition);

		void onCollapseGroup(int groupPosition);

		void onLinkClicked(String link);
	}

	private CellCallbacks callbacks;
	private TextView dateView;
	private TextView moreView;
	private String link;
	private int groupPosition;
	private boolean groupHeader;
	private boolean expanded;

	public FeedGroupView(Context context, LowerCasePreferences settings, String pathPattern) {
		super(context, settings, pathPattern, DataType.Timeline, 0);
	}

	/** Finds the entry's own views. */
	public void initialize() {
		dateView = (TextView) findViewById(R.id.list_item_date);
		int color = ColorUtils.parseColor(getSettings().getString("CellTextColor", "FF000000"));
		dateView.setTextColor(color);
		moreView = new TextView(getContext());
		moreView.setTextColor(color);
		moreView.setPadding(24, 8, 8, 8);
		moreView.setVisibility(GONE);
		addView(moreView);
	}

	/** Makes the entry open its link, and a group's toggle show or hide the group. */
	public void prepareLayout() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (link != null && link.length() > 0) {
					callbacks.onLinkClicked(link);
				}
			}
		});
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					callbacks.onCollapseGroup(groupPosition);
				} else {
					callbacks.onExpandGroup(groupPosition);
				}
			}
		});
	}

	public void setCallbacks(CellCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Shows the item's title, content and image (its first image, else its author's), and keeps its link. */
	public void bindData(JSONObject item) {
		setRow1Info(item.optString("Title"));
		setRow2Info(item.optString("Content"));
		JSONArray images = item.optJSONArray("ImageList");
		String image = images != null && images.length() > 0 ? images.optString(0) : item.optString("ProfileImageURL");
		if (image.length() > 0) {
			setImage(image);
		}
		JSONArray links = item.optJSONArray("LinkList");
		link = item.has("URI") ? item.optString("URI") : links != null && links.length() > 0 ? links.optString(0) : null;
	}

	/** The day (when not today) and the time of the entry. */
	public void setDates(String date, String time, String amPm) {
		dateView.setText(date.length() > 0 ? date + " " + time + " " + amPm : time + " " + amPm);
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public boolean isExpandable() {
		return groupHeader;
	}

	public void setShowMoreText(int count) {
		moreView.setTag(count);
		updateMoreText();
	}

	public void setIsExpanded(boolean expanded) {
		this.expanded = expanded;
		updateMoreText();
	}

	private void updateMoreText() {
		moreView.setVisibility(groupHeader ? VISIBLE : GONE);
		moreView.setText(expanded ? getResources().getString(R.string.timeline_show_less)
				: getResources().getString(R.string.timeline_show_more, moreView.getTag()));
	}

	public void setIsGroupHeader(boolean groupHeader) {
		this.groupHeader = groupHeader;
	}

	public void setIsChildListItem(boolean child) {
		contentView.setPadding(child ? 32 : 0, 0, 0, 0);
	}

	public void setIsEventCell(boolean event) {
		setSideBorderColor(ColorUtils.parseColor(getSettings().getString(event ? "TimelineEventColor" : "TimelineBorderColor",
				event ? "FFFF7043" : "FF90A4AE")));
	}

	public void setIsFirstOnTimeline(boolean first) {
		if (first) {
			showMargins();
		}
	}

	public void setIsLastChildInGroup(boolean last) {
		findViewById(R.id.list_item_bottom_margin).setVisibility(last ? VISIBLE : GONE);
	}
}
