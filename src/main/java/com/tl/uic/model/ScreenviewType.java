/*
 * The kinds of screen view; only LOAD is defined.
 */
package com.tl.uic.model;

public enum ScreenviewType {
	LOAD
}
