// Stand-in for EO Core's LogInternal (EO Core itself can't be had): writes to android.util.Log
// under the tag EOCore.
package com.ibm.eo.util;

import android.util.Log;

public final class LogInternal {

	public static final String TAG = "EOCore";

	private LogInternal() {
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void logException(String moduleName, Exception e) {
		Log.e(TAG, moduleName + " error: " + e.getMessage(), e);
	}
}
