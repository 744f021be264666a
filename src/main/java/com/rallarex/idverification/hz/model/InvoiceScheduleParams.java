/*
 * Holds a set of string query values: user id, mobile number, page and length, a status and a
 * start and end time. Each has a plain getter and setter.
 */
package com.rallarex.idverification.hz.model;

public class InvoiceScheduleParams {
	private String uid;
	private String mobile;
	/**
	 * Page and length stay strings and no range is checked, so values such as "0" or "-1" are kept
	 * exactly as given.
	 */
	private String page;
	private String length;
	private String status;
	/**
	 * stime and etime start as empty strings, so an unset time bound reads as "" rather than null.
	 */
	private String stime = "";
	private String etime = "";

	public String getEtime() {
		return etime;
	}

	public String getLength() {
		return length;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPage() {
		return page;
	}

	public String getStatus() {
		return status;
	}

	public String getStime() {
		return stime;
	}

	public String getUid() {
		return uid;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
