package com.tl.uic.model;

/**
 * The event of a gesture, such as "swipe" or "pinch".
 */
public class EventInfo {

	/**
	 * Sent as the gesture's event, e.g. {"tlEvent":"swipe"}.
	 */
	private final String tlEvent;

	public EventInfo(String tlEvent) {
		this.tlEvent = tlEvent;
	}

	public String getTlEvent() {
		return tlEvent;
	}
}
