package com.ixneria.hapshopping.model;

/**
 * A text message the web page asks to compose.
 */
public class SmsModel {
	private String phone;
	private String content;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
