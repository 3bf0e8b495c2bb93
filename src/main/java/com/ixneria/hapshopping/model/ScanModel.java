package com.ixneria.hapshopping.model;

import java.io.Serializable;

/**
 * A scan request from the web page; passed to the scanner as the "model" extra and handed back with the result.
 */
public class ScanModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String title;
	private String desc;
	private String callBack; // JS function that gets the scanned text

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
}
