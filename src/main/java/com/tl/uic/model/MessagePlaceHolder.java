package com.tl.uic.model;

import java.util.Map;

/**
 * A message that holds a place in a session's queue until the message it stands for is known.
 */
public abstract class MessagePlaceHolder extends ClientMessageHeader {

	private final String sessionId;

	protected MessagePlaceHolder(MessageType messageType, String sessionId) {
		super(messageType);
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		// A placeholder's JSON is type, offset, count and sessionId. The tests show it sent in
		// this form when terminate empties the queue.
		fields.put("sessionId", sessionId);
	}
}
