package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from a web view's page, sent on as the page's own JSON.
 */
public class JSBridgeData extends ClientMessageHeader {

	private final String message;
	private final String webviewId;

	public JSBridgeData(String message, String webviewId) {
		super(MessageType.JSBRIDGE);
		this.message = message;
		this.webviewId = webviewId;
	}

	/**
	 * @return JSONObject - The page's message with its count and web view id
	 */
	@Override
	public JSONObject getJSON() {
		try {
			// The page's own type and offset are kept. Only count and webviewId are added, and
			// they overwrite any the page sent.
			return new JSONObject(message).put("count", getCount()).put("webviewId", webviewId);
		} catch (JSONException e) {
			LogInternal.logException(e, "Tealeaf library error:  Web message is not JSON.");
			// Not JSON: the header alone is sent, type 5000 with this object's offset and count.
			return super.getJSON();
		}
	}
}
