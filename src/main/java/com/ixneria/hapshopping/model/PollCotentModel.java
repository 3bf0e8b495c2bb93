/*
 * Wraps one PollModel, which holds three order counts, in result.
 */
package com.ixneria.hapshopping.model;

public class PollCotentModel extends BaseModel {

	private PollModel result;

	public PollModel getResult() {
		return result;
	}

	public void setResult(PollModel result) {
		this.result = result;
	}

}
