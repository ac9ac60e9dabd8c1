package com.tl.uic.model;

/**
 * The type of each message, as its JSON "type" gives it.
 */
public enum MessageType {
	CLIENTSTATE(1),
	SCREENVIEW(2),
	CONTROL(4),
	LAYOUT(10),
	GESTURE(11),
	GEOLOCATION(13),
	JSBRIDGE(5000),
	/**
	 * The JSON type is the value, not the ordinal: GESTURE is 11 but ordinal 4.
	 */
	PLACEHOLDER(6000);

	private final int value;

	MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
