package com.dradetia.mjf.models;

/**
 * A remote feed: its id in the Feeds table, name, URL and feed type.
 */
public class Feed {
	private final long id;
	private final String name;
	private final String url;
	private final int type;

	public Feed(long id, String name, String url, Integer type, boolean cached, String lastUpdate) {
		this(id, name, url, type.intValue());
	}

	public Feed(long id, String name, String url, int type) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}
}
