package com.ixneria.hapshopping.model;

/**
 * The courier's totals. All are Strings because they go straight to TextView.setText.
 */
public class WodeResultModel {
	private String finish_total;
	private String distance;
	private String total;

	public String getFinish_total() {
		return finish_total;
	}

	public String getDistance() {
		return distance;
	}

	public String getTotal() {
		return total;
	}
}
