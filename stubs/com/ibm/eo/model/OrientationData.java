// Stand-in for EO Core's OrientationData (EO Core itself can't be had): the device's orientation
// when it was made, posted with each message of a session.
package com.ibm.eo.model;

public final class OrientationData {

	private final int rotation;
	private final int pageOrientation;

	public OrientationData(int rotation, int pageOrientation) {
		this.rotation = rotation;
		this.pageOrientation = pageOrientation;
	}
}
