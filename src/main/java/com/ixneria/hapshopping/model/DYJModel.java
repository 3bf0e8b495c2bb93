package com.ixneria.hapshopping.model;

/**
 * Printer or customer-display content from the web page.
 */
public class DYJModel {
	private String content;
	private String url;

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
