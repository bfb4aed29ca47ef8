/*
 * Maps integer action codes to named action types. Negative codes are set apart for built-in
 * actions, and fromCode resolves a stored int through a map that is filled once when the class
 * loads.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum ActionType implements IntCode {
	// -4 is reserved for ContactCapture
	ContactCapture(-4),
	// -3 is reserved for TermsOfUse
	TermsOfUse(-3),
	//-2 is reserved for SendFeedback
	SendFeedback(-2),
	//-1 is reserved for SocialLogin
	SocialLogin(-1),

	None(0),
	List(1),
	Detail(2),
	CachedHTML(3),
	ChangeInstance(4),
	Custom(5),
	DialPhone(6),
	Directions(7),
	EventInfoList(8),
	EventInfoDetail(9),
	FeaturedContentList(10),
	MothershipHome(11),
	MothershipChildApp(12),
	MothershipChildEventList(13),
	Map(14),
	PhotoEditor(15),
	PlayVideo(16),
	ScavengerHunt(17),
	SendEmail(18),
	SendSMS(19),
	Settings(20),
	SharePhoto(21),
	ShareStatus(22),
	ShowLighter(23),
	SlackerRadio(24),
	Slideshow(25),
	Trailer(26),
	OpenURL(27),
	Weather(28),
	Trivia(29),
	Feed(30),
	FeedGroup(31),
	SubMenu(32),
	OpenStoryView(33),
	Timeline(34),
	CardSlider(35),
	StaticDetail(36),
	SendMyLocationSMS(37);
	
	/**
	 * The static block below fills this map when the enum class initializes, so fromCode always
	 * sees every constant.
	 */
	private static final Map<Integer, ActionType> BY_VALUE = new HashMap<>();
	
	static {
		for (ActionType g : values()) {
			BY_VALUE.put(g.getCode(), g);
		}
	}
	
	private int value;
	
	private ActionType(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
	
	
	/**
	 * Returns null for any code not declared here, such as 38 or -5, so callers must handle a
	 * missing type.
	 */
	public static ActionType fromCode(int code) {
		return BY_VALUE.get(code);
	}
}
