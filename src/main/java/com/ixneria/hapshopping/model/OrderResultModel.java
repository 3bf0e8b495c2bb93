/*
 * Groups the four parts of an order detail: store, order summary, delivery and customer info, and
 * the goods list.
 */
package com.ixneria.hapshopping.model;

import java.util.List;

/**
 * Each part is null until its setter runs, and the goods list is returned as stored, so callers
 * must handle null parts.
 */
public class OrderResultModel { 
	
	private StoreModel store;
	private OrderModel order;
	private OrderInfoUserModel supply;
	private List<GoodsModel> goods;
	
	
	public StoreModel getStore() {
		return store;
	}



	public void setStore(StoreModel store) {
		this.store = store;
	}



	public OrderModel getOrder() {
		return order;
	}



	public void setOrder(OrderModel order) {
		this.order = order;
	}



	public OrderInfoUserModel getSupply() {
		return supply;
	}



	public void setSupply(OrderInfoUserModel supply) {
		this.supply = supply;
	}



	public List<GoodsModel> getGoods() {
		return goods;
	}



	public void setGoods(List<GoodsModel> goods) {
		this.goods = goods;
	}



	
}
