/*
 * A type 2 message for a screen being shown; its JSON adds the view type as the enum constant's
 * name and the screen's name.
 */
package com.tl.uic.model;

import java.util.Map;

/**
 * A screen of the app being shown.
 */
public class Screenview extends ClientMessageHeader {

	private final ScreenviewType screenviewType;
	private final String name;

	public Screenview(ScreenviewType screenviewType, String name) {
		super(MessageType.SCREENVIEW);
		this.screenviewType = screenviewType;
		this.name = name;
	}

	public ScreenviewType getScreenviewType() {
		return screenviewType;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		// name() gives the declared constant, so LOAD is sent as "LOAD".
		fields.put("screenviewType", screenviewType.name());
		fields.put("name", name);
	}
}
