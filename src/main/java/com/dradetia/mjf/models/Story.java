package com.dradetia.mjf.models;

/**
 * One story of a feed: its title and link.
 */
public class Story {
	private String title;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
