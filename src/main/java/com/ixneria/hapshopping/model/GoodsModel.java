package com.ixneria.hapshopping.model;

/**
 * One goods line of an order. num and price are Strings because they are shown as they are.
 */
public class GoodsModel {
	private String name;
	private String num;
	private String price;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}
}
