package com.tl.uic.model;

import com.tl.uic.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type 10 message: the controls of a screen, sent in the place of its LayoutPlaceHolder.
 */
public class Layout extends ClientMessageHeader {

	private final String id;
	private final LayoutPlaceHolder layoutPlaceHolder;
	private final Boolean canUpdate;
	/**
	 * Returned live. Controls added by callers go out in insertion order.
	 */
	private final List<BaseTarget> controls = new ArrayList<BaseTarget>();
	// web view id -> the web view's target, until the web view's dcid is written into it
	private final Map<String, BaseTarget> webViewDCIDs = new ConcurrentHashMap<String, BaseTarget>();
	/**
	 * These three stay 0 until their setters run.
	 */
	private int deviceHeight;
	private int deviceWidth;
	private int orientation;

	/**
	 * @param id - The id of the layout, under which its web views report their dcids
	 * @param layoutPlaceHolder - The placeholder this layout replaces
	 * @param canUpdate - false when the layout may only be sent once its web views have reported
	 */
	public Layout(String id, LayoutPlaceHolder layoutPlaceHolder, Boolean canUpdate) {
		super(MessageType.LAYOUT);
		this.id = id;
		this.layoutPlaceHolder = layoutPlaceHolder;
		this.canUpdate = canUpdate;
	}

	public String getId() {
		return id;
	}

	public String getSessionId() {
		// Needs a non-null placeholder, since the session id comes from it.
		return layoutPlaceHolder.getSessionId();
	}

	public LayoutPlaceHolder getLayoutPlaceHolder() {
		return layoutPlaceHolder;
	}

	public Boolean getCanUpdate() {
		return canUpdate;
	}

	public List<BaseTarget> getControls() {
		return controls;
	}

	public Map<String, BaseTarget> getWebViewDCIDs() {
		return webViewDCIDs;
	}

	public void setDeviceHeight(int deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	public void setDeviceWidth(int deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	protected void putFields(Map<String, Object> fields) {
		// putFields runs after the header, so the JSON reads: type, offset, count, id, controls,
		// deviceHeight, deviceWidth, orientation.
		fields.put("id", id);
		// Controls are read at send time, so controls added after queueing still go out.
		fields.put("controls", LayoutUtil.getControlsJsonArray(this));
		fields.put("deviceHeight", deviceHeight);
		fields.put("deviceWidth", deviceWidth);
		fields.put("orientation", orientation);
	}
}
