package com.tl.uic.model;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header every message shares: its type, its offset (SystemClock milliseconds when it was
 * made) and its count in the session.
 */
public abstract class ClientMessageHeader {

	private final MessageType messageType;
	/**
	 * Taken when the object is made, not when it is queued or sent.
	 */
	private final long offset = SystemClock.uptimeMillis();
	/**
	 * Stays 0 until setCount is called.
	 */
	private int count;

	protected ClientMessageHeader(MessageType messageType) {
		this.messageType = messageType;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public long getOffset() {
		return offset;
	}

	public void setCount(int count) {
		this.count = count;
	}

	protected int getCount() {
		return count;
	}

	/**
	 * Used to add the fields of a message type to its JSON.
	 * @param fields - The JSON's fields, in order
	 */
	protected void putFields(Map<String, Object> fields) {
	}

	/**
	 * @return JSONObject - The type, offset, count and the message's own fields
	 */
	public JSONObject getJSON() {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("type", messageType.getValue());
		fields.put("offset", offset);
		fields.put("count", count);
		// Subclass fields follow type, offset and count because the map keeps insertion order. A
		// subclass that puts one of those keys overwrites it in place.
		putFields(fields);
		return new JSONObject(fields);
	}
}
