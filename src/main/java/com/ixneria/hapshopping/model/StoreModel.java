package com.ixneria.hapshopping.model;

/**
 * The shop of an order. The address key is spelt adress, as the backend sends it.
 */
public class StoreModel {
	private String name;
	private String phone;
	private String adress;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAdress() {
		return adress;
	}
}
