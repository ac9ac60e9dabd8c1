/*
 * Holds one view's id, tl type and an ordered map of state values, which getJSON renders as id,
 * tlType and currState in that order.
 */
package com.tl.uic.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A view of the app: its id, its tl type and its current state.
 */
public class BaseTarget {

	private final String id;
	private final String tlType;
	private final Map<String, Object> currentState = new LinkedHashMap<String, Object>();

	public BaseTarget(String id, String tlType) {
		this.id = id;
		this.tlType = tlType;
	}

	public String getTlType() {
		return tlType;
	}

	/**
	 * Returns the live map rather than a copy, so entries callers put in it appear in the next
	 * getJSON.
	 */
	public Map<String, Object> getCurrentState() {
		return currentState;
	}

	public JSONObject getJSON() {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("id", id);
		fields.put("tlType", tlType);
		fields.put("currState", new JSONObject(currentState));
		return new JSONObject(fields);
	}
}
