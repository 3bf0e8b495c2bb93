/*
 * Wraps one WodeResultModel in result, on top of what BaseModel carries.
 */
package com.ixneria.hapshopping.model;

public class WodeContentModel extends BaseModel {

	private WodeResultModel result;

	public WodeResultModel getResult() {
		return result;
	}

	public void setResult(WodeResultModel result) {
		this.result = result;
	}

}
