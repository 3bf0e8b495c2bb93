/*
 * Holds the order summary: creation time, order number, payment type, delivery fee, paid amount, a
 * count, and a list of key-value entries for special item notes.
 */
package com.ixneria.hapshopping.model;

import java.util.List;

public class OrderModel {
	
	/**
	 * The list is stored and returned as the same reference, and it is null rather than empty when
	 * never set.
	 */
	private List<KeyValueModel> cue_field;// 特殊商品说明
	private String create_time; //下单时间
	private String real_orderid; //订单号
	/**
	 * pay_type is a string here, unlike the int pay_method in GrabModel and CompletedModel.
	 */
	private String pay_type; //支付方式
	private String freight_charge;	//配送费用
	private String price;	//实付金额
	private String num;
	
	public List<KeyValueModel> getCue_field() {
		return cue_field;
	}
	public void setCue_field(List<KeyValueModel> cue_field) {
		this.cue_field = cue_field;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getReal_orderid() {
		return real_orderid;
	}
	public void setReal_orderid(String real_orderid) {
		this.real_orderid = real_orderid;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getFreight_charge() {
		return freight_charge;
	}
	public void setFreight_charge(String freight_charge) {
		this.freight_charge = freight_charge;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
}
