/*
 * Wraps a single CountResultModel in result, alongside whatever BaseModel carries.
 */
package com.ixneria.hapshopping.model;

public class CountContentModel extends BaseModel {
	private CountResultModel result;

	public CountResultModel getResult() {
		return result;
	}

	public void setResult(CountResultModel result) {
		this.result = result;
	}

}
