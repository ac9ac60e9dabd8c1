package com.tl.uic.model;

/**
 * The type 6000 placeholder that the device's ClientState replaces.
 */
public class OrientationPlaceHolder extends MessagePlaceHolder {

	public OrientationPlaceHolder(String sessionId) {
		// Type 6000, not ClientState's 1, until the device's state replaces it.
		super(MessageType.PLACEHOLDER, sessionId);
	}
}
