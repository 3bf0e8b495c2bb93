/*
 * Wraps one LoginResultModel in result, on top of the fields inherited from BaseModel.
 */
package com.ixneria.hapshopping.model;

public class LoginContentModel extends BaseModel {

	private LoginResultModel result;

	public LoginResultModel getResult() {
		return result;
	}

	public void setResult(LoginResultModel result) {
		this.result = result;
	}

}
