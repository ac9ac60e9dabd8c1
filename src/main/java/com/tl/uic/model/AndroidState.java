package com.tl.uic.model;

/**
 * The Android part of the device state.
 */
public class AndroidState {

	private int keyboardStateType;

	/**
	 * @param keyboardStateType - Configuration.keyboardHidden
	 */
	public void setKeyboardStateType(int keyboardStateType) {
		this.keyboardStateType = keyboardStateType;
	}

	/**
	 * Package-private; MobileState's JSON reads it as keyboardState.
	 */
	int getKeyboardStateType() {
		return keyboardStateType;
	}
}
