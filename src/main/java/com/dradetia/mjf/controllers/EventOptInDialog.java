/*
 * Queries the topic provider for ids and names, inflates one checkbox row per topic into a
 * vertical list in the dialog body, and remembers the ids in row order. A click on a row stores
 * its checked state through ClientEventUtils.
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.ClientEventUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.CheckBoxListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose the event's push topics, from the PushMessageTopics table; each checked
 * topic is one of the device's push tags.
 */
public class EventOptInDialog extends BaseDialogController {

	/**
	 * Topic ids by row position; each row is bound with the list size before its id is added, so
	 * row 0 maps to the first id, row 1 to the second.
	 */
	private final List<Long> topicIds = new ArrayList<Long>();

	public EventOptInDialog(Context context, DataType filter, LowerCasePreferences settings, String skin) {
		super(context, filter, settings, skin, context.getString(R.string.push_topics_title));
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		((RelativeLayout) findViewById(R.id.body)).addView(list);

		Cursor topics = context.getContentResolver().query(
				Uri.parse(String.format(context.getString(R.string.push_topic_uri), context.getPackageName())),
				new String[] { "_id", "Name" }, null, null, null);
		while (topics.moveToNext()) {
			long id = topics.getLong(0);
			CheckBoxListItemView item = (CheckBoxListItemView) View.inflate(context, R.layout.checkbox_list_item, null);
			// The box starts checked when the topic is already stored in the settings; the final
			// argument is false only for the last row.
			item.bindCheckBox(this, topicIds.size(), skinPathPattern, ClientEventUtils.hasTopic(settings, id),
					topics.getString(1), !topics.isLast());
			list.addView(item);
			topicIds.add(id);
		}
		topics.close();
	}

	/**
	 * With no topic rows there is nothing to choose, so a caller can skip showing the dialog.
	 */
	public boolean shouldShow() {
		return !topicIds.isEmpty();
	}

	@Override
	public void onItemClick(CheckBoxListItemView item, Integer listIndex) {
		// listIndex is the row position given at bind time, which maps back to the topic id.
		ClientEventUtils.setTopic(settings, topicIds.get(listIndex), item.getCheckedState());
	}
}
