/*
 * Holds one invoice record: the company, contact, tax number, order and address details of an
 * application, plus dispatch date, tracking number, review status, shipping method and remark
 * fields. Each field has one getter and one setter. Ids are longs and the amount is an int, while
 * dates, status and all other values stay strings, so no parsing or validation happens here.
 */
package com.rallarex.idverification.hz.model;

/**
 * Unlike the parameter classes in this package, this class does not implement Serializable.
 */
public class InvoiceInfomations {
	/**
	 * A primitive long, so an unset id reads as 0 rather than null.
	 */
	private long invId;
	/**
	 * Kept as a long here, while ApplyInvoiceParams and InvoiceScheduleParams carry uid as a
	 * String, so converting between them is up to the caller.
	 */
	private long uid;
	private String operator;
	private String company;
	private String contact;
	private String dutyNo;
	private String orderId;
	private String applyType;
	/**
	 * An int holds whole numbers only, so an amount like 12.5 cannot be stored. An unset amount
	 * reads as 0.
	 */
	private int amount;
	/**
	 * Stored as text with no date parsing, so the format is whatever the setter received.
	 */
	private String createDate;
	private String bankAndNo;
	private String mobile;
	private String province;
	private String city;
	private String address;
	private String addressPhone;
	private String outDate;//出件日期
	private String expno;//快递编号
	/**
	 * Free text, and no fixed set of values is enforced here.
	 */
	private String status;//审核状态
	private String kuaidi;//快递方式
	private String mome;//备注说明

	/**UID*/
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**经办人*/
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**公司名称*/
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**联系人*/
	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**发票抬头对应的纳税人识别号*/
	public String getDutyNo() {
		return dutyNo;
	}

	public void setDutyNo(String dutyNo) {
		this.dutyNo = dutyNo;
	}

	/**订单号*/
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**发票类型*/
	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	/**消费总金额*/
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**订单交易时间*/
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**开票银行和银行账号*/
	public String getBankAndNo() {
		return bankAndNo;
	}

	public void setBankAndNo(String bankAndNo) {
		this.bankAndNo = bankAndNo;
	}

	/**手机号码*/
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**省份*/
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**城市*/
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**详细地址信息*/
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**联系电话*/
	public String getAddressPhone() {
		return addressPhone;
	}

	public void setAddressPhone(String addressPhone) {
		this.addressPhone = addressPhone;
	}

	/**invId*/
	public long getInvId() {
		return invId;
	}

	public void setInvId(long invId) {
		this.invId = invId;
	}

	/**出件日期*/
	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	/**快递编号*/
	public String getExpno() {
		return expno;
	}

	public void setExpno(String expno) {
		this.expno = expno;
	}

	/**审核状态*/
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**快递方式*/
	public String getKuaidi() {
		return kuaidi;
	}

	public void setKuaidi(String kuaidi) {
		this.kuaidi = kuaidi;
	}

	/**备注说明*/
	public String getMome() {
		return mome;
	}

	public void setMome(String mome) {
		this.mome = mome;
	}
}
