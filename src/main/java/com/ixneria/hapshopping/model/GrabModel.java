/*
 * Holds one order that can be grabbed: start and end coordinates and addresses, customer name and
 * phone, fees, distances, times, store name and ids. Each getter and setter returns or stores its
 * field unchanged, with no validation, so values leave exactly as they were given.
 */
package com.ixneria.hapshopping.model;

/**
 * Its field set matches CompletedModel minus the isCheck flag. A field added to one class does not
 * appear in the other, so the two stay aligned only when both are edited.
 */
public class GrabModel {

	/**
	 * Latitude and longitude are double primitives, so an order without coordinates reads 0.0 for
	 * each, which cannot be told apart from a real location at zero.
	 */
	private double aim_lat; // 终点纬度
	private double aim_lnt; // 终点经度
	private String aim_site; // 终点地址
	private String appoint_time;// 预约时间
	private String change_name;// 找零姓名
	/**
	 * Fees and distances are strings and null until set; nothing here converts them, so they must
	 * be parsed before they are compared or summed.
	 */
	private String deliver_cash; // 配送费
	private String distance; // 距离
	private String freight_charge; // 配送时收取的运费
	private double from_lat;// 起点纬度
	private double from_lnt; // 起点经度
	private String from_site; // 起点地址
	/**
	 * get_type and pay_method are unchecked int codes that read 0 when never set.
	 */
	private int get_type; // 取货方式
	private String name; // 姓名
	private String note; // 备注
	private String order_time; // 下单时间
	private int pay_method; // 支付方式
	private String phone; // 手机号
	private String real_orderid; // 订单号
	private String store_distance; // 起点到终点（商家）的距离
	private String store_name; // 商家名称
	/**
	 * supply_id and real_orderid are separate strings, and nothing here ties one to the other.
	 */
	private String supply_id; // 订单id 

	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getSupply_id() {
		return supply_id;
	}

	public void setSupply_id(String supply_id) {
		this.supply_id = supply_id;
	}

	public String getFrom_site() {
		return from_site;
	}

	public void setFrom_site(String from_site) {
		this.from_site = from_site;
	}

	public double getFrom_lnt() {
		return from_lnt;
	}

	public void setFrom_lnt(double from_lnt) {
		this.from_lnt = from_lnt;
	}

	public double getFrom_lat() {
		return from_lat;
	}

	public void setFrom_lat(double from_lat) {
		this.from_lat = from_lat;
	}

	public String getAim_site() {
		return aim_site;
	}

	public void setAim_site(String aim_site) {
		this.aim_site = aim_site;
	}

	public double getAim_lnt() {
		return aim_lnt;
	}

	public void setAim_lnt(double aim_lnt) {
		this.aim_lnt = aim_lnt;
	}

	public double getAim_lat() {
		return aim_lat;
	}

	public void setAim_lat(double aim_lat) {
		this.aim_lat = aim_lat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAppoint_time() {
		return appoint_time;
	}

	public void setAppoint_time(String appoint_time) {
		this.appoint_time = appoint_time;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getDeliver_cash() {
		return deliver_cash;
	}

	public void setDeliver_cash(String deliver_cash) {
		this.deliver_cash = deliver_cash;
	}

	public String getReal_orderid() {
		return real_orderid;
	}

	public void setReal_orderid(String real_orderid) {
		this.real_orderid = real_orderid;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getFreight_charge() {
		return freight_charge;
	}

	public void setFreight_charge(String freight_charge) {
		this.freight_charge = freight_charge;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getPay_method() {
		return pay_method;
	}

	public void setPay_method(int pay_method) {
		this.pay_method = pay_method;
	}

	public String getStore_distance() {
		return store_distance;
	}

	public void setStore_distance(String store_distance) {
		this.store_distance = store_distance;
	}

	public int getGet_type() {
		return get_type;
	}

	public void setGet_type(int get_type) {
		this.get_type = get_type;
	}

	public String getChange_name() {
		return change_name;
	}

	public void setChange_name(String change_name) {
		this.change_name = change_name;
	}

}
