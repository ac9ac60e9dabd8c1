package com.tl.uic;

import com.ibm.eo.EOCore;

import java.util.UUID;

/**
 * The library's switches: the current session, whether capture is enabled, and whether screen
 * contents are captured.
 */
public final class Tealeaf {

	private static String currentSessionId;
	/**
	 * Volatile, so a change made on one thread is seen by the next read on another.
	 */
	private static volatile boolean enabled = false;

	private Tealeaf() {
	}

	/**
	 * Used to get the id of the current session; it is made the first time it is asked for.
	 * @return the current session id
	 */
	public static synchronized String getCurrentSessionId() {
		// Synchronized, so two first callers can't make two ids. The id is a UUID without dashes,
		// upper-cased: 32 hex characters.
		if (currentSessionId == null) {
			currentSessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		return currentSessionId;
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static Boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the CaptureScreenContents switch of TealeafAdvancedConfig.json
	 */
	public static Boolean isCaptureScreenContentsEnabled() {
		return EOCore.getConfigItemBoolean("CaptureScreenContents", TealeafEOLifecycleObject.getInstance());
	}
}
