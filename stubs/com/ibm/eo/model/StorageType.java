// Stand-in for EO Core's StorageType (EO Core itself can't be had): which storage to measure.
package com.ibm.eo.model;

public enum StorageType {
	PHONE_FREE
}
