package com.tl.uic.model;

/**
 * The dcid that a web view's page reported, for a web view of a layout.
 */
public class DCID {

	private final String webviewId;
	private final String dcid;
	private final String parentLayoutId;

	/**
	 * Immutable: a new report for a web view needs a new DCID.
	 */
	public DCID(String webviewId, String dcid, String parentLayoutId) {
		this.webviewId = webviewId;
		this.dcid = dcid;
		this.parentLayoutId = parentLayoutId;
	}

	public String getWebviewId() {
		return webviewId;
	}

	public String getDcid() {
		return dcid;
	}
}
