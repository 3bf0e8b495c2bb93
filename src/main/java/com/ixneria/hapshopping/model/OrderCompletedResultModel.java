package com.ixneria.hapshopping.model;

import java.util.List;

/**
 * One page of finished orders and the number of pages there are.
 */
public class OrderCompletedResultModel {
	private List<CompletedModel> list;
	private int total_page;

	public List<CompletedModel> getList() {
		return list;
	}

	public int getTotal_page() {
		return total_page;
	}
}
