/*
 * Holds summary totals, counts of orders and sums of money, each kept as a string exactly as set.
 */
package com.ixneria.hapshopping.model;

/**
 * No totals are added up or cross-checked here; for example, system_count is not derived from
 * self_count or change_count.
 */
public class CountResultModel {

	/**
	 * Every value is a String and null until set, so a caller needing a number must handle null
	 * and then parse it.
	 */
	private String change_count; // 异常订单
	private String freight_charge; // 总配送费
	private String offline_money; // 线下收款
	private String online_money; // 线上收款
	private String self_count; // 自取单
	private String system_count; // 接单总数
	public String getOffline_money() {
		return offline_money;
	}
	public void setOffline_money(String offline_money) {
		this.offline_money = offline_money;
	}
	public String getOnline_money() {
		return online_money;
	}
	public void setOnline_money(String online_money) {
		this.online_money = online_money;
	}
	public String getFreight_charge() {
		return freight_charge;
	}
	public void setFreight_charge(String freight_charge) {
		this.freight_charge = freight_charge;
	}
	public String getSelf_count() {
		return self_count;
	}
	public void setSelf_count(String self_count) {
		this.self_count = self_count;
	}
	public String getSystem_count() {
		return system_count;
	}
	public void setSystem_count(String system_count) {
		this.system_count = system_count;
	}
	public String getChange_count() {
		return change_count;
	}
	public void setChange_count(String change_count) {
		this.change_count = change_count;
	}

}
