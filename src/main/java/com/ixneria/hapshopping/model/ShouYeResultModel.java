/*
 * Holds three order counts, a nested DeliverInfoModel, and Android release details: a numeric
 * version, a download address, a version string and a description.
 */
package com.ixneria.hapshopping.model;

/**
 * The three counts are strings here while PollModel holds the same names as ints, so code
 * comparing or copying them must handle null and parse the strings.
 */
public class ShouYeResultModel {

	private String deliver_count;
	/**
	 * deliver_info is null until set, so callers must check it before reading into it.
	 */
	private DeliverInfoModel deliver_info;
	private String finish_count;
	/**
	 * deliver_android_version is an int that reads 0 when unset and is separate from the string
	 * deliver_android_vcode; nothing here keeps the two consistent.
	 */
	private int deliver_android_version; // android版本号
	private String deliver_android_url; // android下载地址
	private String deliver_android_vcode; // android版本
	private String deliver_android_vdes; // android版本描述
	private String gray_count;

	public DeliverInfoModel getDeliver_info() {
		return deliver_info;
	}

	public void setDeliver_info(DeliverInfoModel deliver_info) {
		this.deliver_info = deliver_info;
	}

	public String getGray_count() {
		return gray_count;
	}

	public void setGray_count(String gray_count) {
		this.gray_count = gray_count;
	}

	public String getDeliver_count() {
		return deliver_count;
	}

	public void setDeliver_count(String deliver_count) {
		this.deliver_count = deliver_count;
	}

	public String getFinish_count() {
		return finish_count;
	}

	public void setFinish_count(String finish_count) {
		this.finish_count = finish_count;
	}

	public int getDeliver_android_version() {
		return deliver_android_version;
	}

	public void setDeliver_android_version(int deliver_android_version) {
		this.deliver_android_version = deliver_android_version;
	}

	public String getDeliver_android_url() {
		return deliver_android_url;
	}

	public void setDeliver_android_url(String deliver_android_url) {
		this.deliver_android_url = deliver_android_url;
	}

	public String getDeliver_android_vcode() {
		return deliver_android_vcode;
	}

	public void setDeliver_android_vcode(String deliver_android_vcode) {
		this.deliver_android_vcode = deliver_android_vcode;
	}

	public String getDeliver_android_vdes() {
		return deliver_android_vdes;
	}

	public void setDeliver_android_vdes(String deliver_android_vdes) {
		this.deliver_android_vdes = deliver_android_vdes;
	}

}
