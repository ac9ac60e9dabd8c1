// Stand-in for EO Core's module type (EO Core itself can't be had): the handle a module gives to
// every EOCore call, named so that EO Core finds its config file.
package com.ibm.eo.model;

public interface EOLifecycleObject {

	/**
	 * @return the module's name; its config file is <name>AdvancedConfig.json
	 */
	String name();
}
