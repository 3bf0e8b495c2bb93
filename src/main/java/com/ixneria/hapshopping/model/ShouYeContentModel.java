/*
 * Wraps one ShouYeResultModel in result, which is null until setResult is called.
 */
package com.ixneria.hapshopping.model;

public class ShouYeContentModel extends BaseModel {

	private ShouYeResultModel result;

	public ShouYeResultModel getResult() {
		return result;
	}

	public void setResult(ShouYeResultModel result) {
		this.result = result;
	}


}
