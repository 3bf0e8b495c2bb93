/*
 * Holds three order counts as int primitives, each 0 until set.
 */
package com.ixneria.hapshopping.model;

/**
 * ShouYeResultModel carries counts with the same three names as strings, so moving values between
 * the two needs parsing.
 */
public class PollModel {

	private int deliver_count; // 未配送订单
	private int finish_count; // 完成订单
	private int gray_count; // 抢单订单

	public int getGray_count() {
		return gray_count;
	}

	public void setGray_count(int gray_count) {
		this.gray_count = gray_count;
	}

	public int getDeliver_count() {
		return deliver_count;
	}

	public void setDeliver_count(int deliver_count) {
		this.deliver_count = deliver_count;
	}
	public int getFinish_count() {
		return finish_count;
	}

	public void setFinish_count(int finish_count) {
		this.finish_count = finish_count;
	}

}
