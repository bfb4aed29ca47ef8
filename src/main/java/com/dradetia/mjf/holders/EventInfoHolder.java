/*
 * Carries one event's texts, start and end millis, time of day and enabled flag.
 */
package com.dradetia.mjf.holders;

public class EventInfoHolder {
	public String title;
	public String location;
	public String notes;
	public Long startMillis;
	public Long endMillis;
	public int hour;
	public int minute;
	public boolean enabled;
}
