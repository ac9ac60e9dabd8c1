package com.tl.uic.model;

import java.util.Collections;
import java.util.Map;

/**
 * A user's gesture, such as a swipe or a pinch.
 */
public class Gesture extends ClientMessageHeader {

	private final EventInfo eventInfo;

	public Gesture(EventInfo eventInfo) {
		super(MessageType.GESTURE);
		this.eventInfo = eventInfo;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		// Nested as {"event":{"tlEvent":"swipe"}}, the shape the tests read back.
		fields.put("event", Collections.singletonMap("tlEvent", eventInfo.getTlEvent()));
	}
}
