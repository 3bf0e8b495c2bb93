/*
 * Holds the delivery and customer part of an order: destination coordinates and address, name,
 * phone, times, distance, fee, pickup mode and note. OrderResultModel keeps one of these as its
 * supply part, and the accessors store and return values unchanged.
 */
package com.ixneria.hapshopping.model;

/**
 * Unlike GrabModel, it has no start coordinates, store fields, order number or pay_method, and it
 * adds end_time, so code moving data between the two must leave those fields out.
 */
public class OrderInfoUserModel {
	/**
	 * Coordinates default to 0.0 when never set, while every string field defaults to null.
	 */
	private double aim_lat; // 终点纬度
	private double aim_lnt; // 终点经度
	private String aim_site; // 终点地址
	private String appoint_time;// 预约时间
	private String change_name;// 找零姓名
	private String distance; // 距离
	/**
	 * end_time is a string whose format is not checked here; it stays null until set.
	 */
	private String end_time;
	private String freight_charge; //	配送时收取的运费
	/**
	 * An int code that is 0 until set; no value is checked here.
	 */
	private int get_type; 			//取货方式
	private String name; // 姓名
	private String phone; // 手机号
	private String supply_id; // 订单id
	private String note;
	public String getFreight_charge() {
		return freight_charge;
	}
	public void setFreight_charge(String freight_charge) {
		this.freight_charge = freight_charge;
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
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getAppoint_time() {
		return appoint_time;
	}
	public void setAppoint_time(String appoint_time) {
		this.appoint_time = appoint_time;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSupply_id() {
		return supply_id;
	}
	public void setSupply_id(String supply_id) {
		this.supply_id = supply_id;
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
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
}
