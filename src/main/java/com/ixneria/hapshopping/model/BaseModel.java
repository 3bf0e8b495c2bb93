package com.ixneria.hapshopping.model;

/**
 * The envelope of every backend answer: errorCode 0 with errorMsg "success" means the call worked.
 */
public class BaseModel {
	private int errorCode;
	private String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
