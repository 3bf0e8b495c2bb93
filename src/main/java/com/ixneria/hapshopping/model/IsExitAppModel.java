package com.ixneria.hapshopping.model;

/**
 * A web page question whether the app with this package name is installed; the answer goes to callBack.
 */
public class IsExitAppModel {
	private String name;
	private String callBack;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
}
