/*
 * Wraps one target as a type 4 message; its JSON adds the target's own JSON under "target".
 */
package com.tl.uic.model;

import java.util.Map;

/**
 * A user's action on a control.
 */
public class Control extends ClientMessageHeader {

	private final BaseTarget target;

	public Control(BaseTarget target) {
		super(MessageType.CONTROL);
		this.target = target;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		fields.put("target", target.getJSON());
	}
}
