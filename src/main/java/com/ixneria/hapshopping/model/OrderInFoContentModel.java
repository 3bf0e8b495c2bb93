/*
 * Wraps one OrderResultModel in result; that model groups the store, order, delivery and goods
 * parts.
 */
package com.ixneria.hapshopping.model;

public class OrderInFoContentModel extends BaseModel {

	private OrderResultModel result;

	public OrderResultModel getResult() {
		return result;
	}

	public void setResult(OrderResultModel result) {
		this.result = result;
	}

}
