package com.ixneria.hapshopping.model;

/**
 * The logged-in courier. status is an int code and reads 0 until set.
 */
public class UserModel {
	private String uid;
	private String name;
	private String phone;
	private int status;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}
}
