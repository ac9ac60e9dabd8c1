package com.tl.uic;

import com.ibm.eo.model.EOLifecycleObject;

/**
 * The module handle given to every EOCore call: its name makes EO Core read TealeafAdvancedConfig.json.
 */
public final class TealeafEOLifecycleObject implements EOLifecycleObject {

	/**
	 * One shared handle, so every EOCore call names the same module.
	 */
	private static final TealeafEOLifecycleObject INSTANCE = new TealeafEOLifecycleObject();

	private TealeafEOLifecycleObject() {
	}

	public static TealeafEOLifecycleObject getInstance() {
		return INSTANCE;
	}

	@Override
	public String name() {
		return "Tealeaf";
	}
}
