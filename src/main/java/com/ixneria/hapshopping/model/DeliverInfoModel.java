package com.ixneria.hapshopping.model;

/**
 * The courier shown on the home page. is_system picks system_image, otherwise store_image and store_name are shown.
 */
public class DeliverInfoModel {
	private String name;
	private boolean is_system;
	private String system_image;
	private String store_image;
	private String store_name;

	public String getName() {
		return name;
	}

	public boolean is_system() {
		return is_system;
	}

	public String getSystem_image() {
		return system_image;
	}

	public String getStore_image() {
		return store_image;
	}

	public String getStore_name() {
		return store_name;
	}
}
