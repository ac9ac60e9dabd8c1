package com.tl.uic.util;

import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Layout;

import org.json.JSONArray;

public final class LayoutUtil {

	private LayoutUtil() {
	}

	/**
	 * Used to get the JSON of a layout's controls.
	 * @param layout - The layout
	 * @return JSONArray - The JSON of each control, in order
	 */
	public static JSONArray getControlsJsonArray(Layout layout) {
		JSONArray controls = new JSONArray();
		for (BaseTarget control : layout.getControls()) {
			// Each control's JSON is built now, so its state at send time goes out. A layout with
			// no controls gives [].
			controls.put(control.getJSON());
		}
		return controls;
	}
}
