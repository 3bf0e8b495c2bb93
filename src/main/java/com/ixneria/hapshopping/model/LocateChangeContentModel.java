/*
 * Wraps one LocateChangeResultModel in result, which stays null until setResult is called.
 */
package com.ixneria.hapshopping.model;

public class LocateChangeContentModel extends BaseModel {

	private LocateChangeResultModel result;

	public LocateChangeResultModel getResult() {
		return result;
	}

	public void setResult(LocateChangeResultModel result) {
		this.result = result;
	}

}
