package com.ixneria.hapshopping.model;

/**
 * One titled note of an order (cue_field).
 */
public class KeyValueModel {
	private String title;
	private String txt;

	public String getTitle() {
		return title;
	}

	public String getTxt() {
		return txt;
	}
}
