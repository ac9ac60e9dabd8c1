package com.tl.uic.model;

import java.util.Map;

/**
 * The type 1 message: the state of the device, with the event that made it, if any.
 */
public class ClientState extends ClientMessageHeader {

	private MobileState mobileState;
	private String event;

	public ClientState() {
		super(MessageType.CLIENTSTATE);
	}

	public MobileState getMobileState() {
		return mobileState;
	}

	public void setMobileState(MobileState mobileState) {
		this.mobileState = mobileState;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		fields.put("event", event);
		// mobileState must be set before getJSON; its JSON is built here unchecked.
		fields.put("mobileState", mobileState.getJSON());
	}

	/**
	 * Two client states are equal when their device states are, whatever their event, offset or count.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof ClientState && mobileState.equals(((ClientState) other).mobileState);
	}

	@Override
	public int hashCode() {
		// Rests on mobileState alone, like equals, so equal states hash alike.
		return mobileState.hashCode();
	}
}
