/*
 * Gathers a device snapshot through setters and renders it as JSON with its keys in a fixed order.
 * Equality and the hash code both compare that rendered text, so two snapshots match exactly when
 * every field, including the keyboard state, matches.
 */
package com.tl.uic.model;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of the device.
 */
public class MobileState {

	private long freeStorage;
	private long freeMemory;
	private int battery;
	private String ip;
	private String carrier;
	private int orientation;
	private int pageOrientation;
	private int deviceHeight;
	private int deviceWidth;
	private String connectionType;
	private String networkReachability;
	private AndroidState androidState;

	public void setFreeStorage(long freeStorage) {
		this.freeStorage = freeStorage;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * @param orientation - The display's rotation
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setPageOrientation(int pageOrientation) {
		this.pageOrientation = pageOrientation;
	}

	public int getPageOrientation() {
		return pageOrientation;
	}

	public void setDeviceHeight(int deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	public void setDeviceWidth(int deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public void setNetworkReachability(String networkReachability) {
		this.networkReachability = networkReachability;
	}

	public void setAndroidState(AndroidState androidState) {
		this.androidState = androidState;
	}

	public JSONObject getJSON() {
		// The LinkedHashMap keeps the put order, so the same values always give the same JSON
		// text, which equals and hashCode depend on.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("freeStorage", freeStorage);
		fields.put("freeMemory", freeMemory);
		fields.put("battery", battery);
		fields.put("ip", ip);
		fields.put("carrier", carrier);
		fields.put("orientation", orientation);
		fields.put("pageOrientation", pageOrientation);
		fields.put("deviceHeight", deviceHeight);
		fields.put("deviceWidth", deviceWidth);
		fields.put("connectionType", connectionType);
		fields.put("networkReachability", networkReachability);
		// androidState must be set before getJSON, equals or hashCode is called, because it is
		// read here without a null check; only its keyboard state is written, under
		// "keyboardState".
		fields.put("androidState", Collections.singletonMap("keyboardState", androidState.getKeyboardStateType()));
		return new JSONObject(fields);
	}

	/**
	 * Two states are equal when every value of the device is.
	 */
	@Override
	public boolean equals(Object other) {
		// Builds and compares the full JSON text of both objects on each call; with a shared key
		// order, equal values give equal strings.
		return other instanceof MobileState && getJSON().toString().equals(((MobileState) other).getJSON().toString());
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so equal states always give equal hashes.
		return getJSON().toString().hashCode();
	}
}
