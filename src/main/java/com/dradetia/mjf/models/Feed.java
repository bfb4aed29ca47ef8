package com.dradetia.mjf.models;

/**
 * A remote feed: its id in the Feeds table and its URL. The name, type and cache details that
 * callers pass along are not kept.
 */
public class Feed {
	private final long id;
	private final String url;

	public Feed(long id, String name, String url, Integer type, boolean cached, String lastUpdate) {
		this(id, name, url, type.intValue());
	}

	public Feed(long id, String name, String url, int type) {
		this.id = id;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
