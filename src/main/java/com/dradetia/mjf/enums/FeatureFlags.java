/*
 * Bit flags for app features, each a distinct power of two from 1 up to 4194304, so all of them
 * fit in one int and are tested with Flags.hasFlag.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum FeatureFlags implements IntCode {
	None(0),
	SettingsEnabled(1),
	WeatherEnabled(2),
	HideTitles(4),
	TickerEnabled(8),
	CountDownEnabled(16),
	StatusEnabled(32),
	PhotoEnabled(64),
	SyncEnabled(128),
	MenuFeatureEnabled(256),
	FeaturedHideShadow(512),
	DontCacheHtml(1024),
	OverlayRequiresBorder(2048),
	AutoHideSeedwebNavBar(4096),
	GeoPushNotification(8192),
	ContactCaptureEnabled(16384),
	HideMySchedule(32768),
	MultipleInstanceSchedules(65536),
	ShowInstanceSelector(131072),
	PFStoreEnabled(262144),
	PFStockPhotosEnabled(524288),
	ShowTermsOfUse(1048576),
	HideSettingsBanner(2097152), //TODO: confirm
	HideSettingsFeedback(4194304);
	
	/**
	 * Filled once when the class loads. Each code is a single bit, so a combined value such as 3
	 * has no entry.
	 */
	private static final Map<Integer, FeatureFlags> BY_VALUE = new HashMap<>();
	
	static {
		for (FeatureFlags l : values()) {
			BY_VALUE.put(l.getCode(), l);
		}
	}
	
	private int value;
	
	private FeatureFlags(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
