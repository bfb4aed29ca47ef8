/*
 * Turns stories into one line of ticker text. The constructor colours the line. setItems replaces
 * the held stories and addItems appends to them. Each call rebuilds the whole text from every held
 * story's title, joined by spaced bullets.
 */
package com.dradetia.mjf.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.models.Story;

import java.util.Vector;

/**
 * The news ticker: the titles of the stories scroll through the ticker's text line.
 */
public class TickerView {

	private final TextView text;
	private final Vector<Story> items = new Vector<Story>();

	public TickerView(Activity activity, View container, int color) {
		text = (TextView) container.findViewById(R.id.ticker_text);
		text.setTextColor(color);
		// A TextView only runs marquee scrolling while it is selected.
		text.setSelected(true);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void setItems(Vector<Story> stories) {
		items.clear();
		addItems(stories);
	}

	public void addItems(Vector<Story> stories) {
		items.addAll(stories);
		Vector<String> titles = new Vector<String>();
		for (Story story : items) {
			titles.add(story.getTitle());
		}
		text.setText(TextUtils.join("   \u2022   ", titles));
	}
}
