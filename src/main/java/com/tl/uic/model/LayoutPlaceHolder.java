package com.tl.uic.model;

/**
 * The type 10 placeholder that a Layout replaces.
 */
public class LayoutPlaceHolder extends MessagePlaceHolder {

	public LayoutPlaceHolder(String sessionId) {
		// Shares type 10 with Layout. Its JSON carries sessionId instead of controls.
		super(MessageType.LAYOUT, sessionId);
	}
}
