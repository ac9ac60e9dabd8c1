package com.tl.uic.util;

import android.util.Log;

public final class LogInternal {

	private static final String TAG = "Tealeaf";

	private LogInternal() {
	}

	/**
	 * Used to log an exception with a message.
	 * @param e - The exception
	 * @param message - What was being done
	 */
	public static void logException(Exception e, String message) {
		// All library errors share the "Tealeaf" tag, and the stack trace is logged with the
		// message.
		Log.e(TAG, message, e);
	}
}
