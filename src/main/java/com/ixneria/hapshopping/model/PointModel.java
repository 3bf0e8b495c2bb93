package com.ixneria.hapshopping.model;

import java.io.Serializable;

/**
 * A point the web page asks to show on the map; passed as the "model" extra.
 */
public class PointModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;
	private String type;
	private String title;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
