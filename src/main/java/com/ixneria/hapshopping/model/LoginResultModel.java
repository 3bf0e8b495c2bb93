package com.ixneria.hapshopping.model;

/**
 * The login answer: the ticket sent with later requests and the courier's profile.
 */
public class LoginResultModel {
	private String ticket;
	private UserModel user;

	public String getTicket() {
		return ticket;
	}

	public UserModel getUser() {
		return user;
	}
}
