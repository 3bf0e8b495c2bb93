/*
 * Wraps one OrderCompletedResultModel in result; the getter hands back the stored instance itself,
 * or null if it was never set.
 */
package com.ixneria.hapshopping.model;

public class OrderCompletedContentModel extends BaseModel {

	private OrderCompletedResultModel result;

	public OrderCompletedResultModel getResult() {
		return result;
	}

	public void setResult(OrderCompletedResultModel result) {
		this.result = result;
	}

}
