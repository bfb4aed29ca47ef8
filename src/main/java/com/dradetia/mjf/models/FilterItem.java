package com.dradetia.mjf.models;

/**
 * One choice of a list filter (a location, tag or feed): its record id and name. Two items are
 * the same choice when their ids match.
 */
public class FilterItem {
	public int id;
	public String name;

	@Override
	public boolean equals(Object other) {
		return other instanceof FilterItem && ((FilterItem) other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
