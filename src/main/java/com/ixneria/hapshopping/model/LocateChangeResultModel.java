package com.ixneria.hapshopping.model;

/**
 * A converted coordinate, as Strings.
 */
public class LocateChangeResultModel {
	private String lat;
	private String lng;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
