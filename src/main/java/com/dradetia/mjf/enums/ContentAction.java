/*
 * Lists what opening a content item does, with codes equal to declaration positions, so fromIndex
 * works for stored codes.
 */
package com.dradetia.mjf.enums;

public enum ContentAction implements IntCode {
	NoActionType(0),
	OpenVideo(1),
	OpenSlideshow(2),
	OpenStoryView(3),
	OpenURL(4),
	OpenEvent(5),
	OpenPushNotification(6);

	public static final ContentAction DEFAULT = NoActionType;

	private static final ContentAction[] VALUES = values();

	private int value;

	private ContentAction(int value) {
		this.value = value;
	}

	@Override
	public int getCode() {
		return this.value;
	}

	/**
	 * Any index outside 0 to 6 falls back to NoActionType instead of throwing.
	 */
	public static ContentAction fromIndex(int index) {
		ContentAction result;

		try {
			result = VALUES[index];
		}
		catch (Exception e) {
			result = DEFAULT;
		}

		return result;
	}
}
