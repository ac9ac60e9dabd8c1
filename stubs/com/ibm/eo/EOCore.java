// Stand-in for EO Core (the core library can't be had): reads each module's config file from the
// classpath, keeps the messages posted to it in a queue per session, and hands out the
// environmental data service. It sends nothing on to a server.
package com.ibm.eo;

import com.ibm.eo.model.EOLifecycleObject;
import com.ibm.eo.model.OrientationData;
import com.ibm.eo.util.LogInternal;

import android.app.ActivityThread;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EOCore {

	private static final ConcurrentHashMap<String, List<Object>> queues = new ConcurrentHashMap<String, List<Object>>();
	private static final EnvironmentalDataService environmentalDataService = new EnvironmentalDataService();

	private EOCore() {
	}

	/**
	 * Reads the module's config file, <module name>AdvancedConfig.json, from the classpath.
	 * @return the file's JSON, empty when it can't be read
	 */
	private static JSONObject getConfig(EOLifecycleObject module) {
		String fileName = module.name() + "AdvancedConfig.json";
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			LogInternal.logException(module.name(), e);
			return new JSONObject();
		}
	}

	public static int getConfigItemInt(String key, EOLifecycleObject module) {
		return getConfig(module).optInt(key);
	}

	public static Boolean getConfigItemBoolean(String key, EOLifecycleObject module) {
		return getConfig(module).optBoolean(key);
	}

	public static String getConfigItemString(String key, EOLifecycleObject module) {
		return getConfig(module).optString(key, null);
	}

	/**
	 * Keeps a message in its session's queue.
	 * @return true if the message was taken
	 */
	public static Boolean postMessage(EOLifecycleObject module, Object message, String sessionId, OrientationData orientationData) {
		if (message == null)
			return false;
		return queues.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<Object>()).add(message);
	}

	/**
	 * @return the service that reads the running device, null when no application runs
	 */
	public static EnvironmentalDataService getEnvironmentalDataService() {
		return ActivityThread.currentApplication() == null ? null : environmentalDataService;
	}
}
