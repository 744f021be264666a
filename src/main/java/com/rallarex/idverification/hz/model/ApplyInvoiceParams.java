/*
 * Holds the fields of an invoice application as plain strings, filled through setters and read
 * back through getters. Nothing is checked, trimmed or converted here, so every value reaches the
 * reader exactly as it was set. Two optional fields start as empty strings rather than null, so a
 * caller that never sets them still reads a non-null value, while all the others read null until
 * set.
 */
package com.rallarex.idverification.hz.model;

public class ApplyInvoiceParams {
    private String uid;
    private String company;
    private String contact;
    private String mobile;
    private String city;
    private String province;
    private String address;
    /**
     * Defaults to an empty string, not null, but setAddressPhone(null) still replaces it with null
     * because the setter assigns without a check.
     */
    private String addressPhone = "";
    private String dutyNo;
    private String orderId;
    /**
     * Kept as text, unlike the int amount in InvoiceInfomations, so a value such as "12.50" is
     * stored unchanged and any conversion is left to the caller.
     */
    private String amount;
    /**
     * Like addressPhone, this starts empty, so getBankAndNo returns "" until a setter stores
     * something else.
     */
    private String bankAndNo = "";

    /**
     * No default, so getApplyType returns null until setApplyType is called.
     */
    private String applyType;

    public String getAddress() {
        return address;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public String getAmount() {
        return amount;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getBankAndNo() {
        return bankAndNo;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getDutyNo() {
        return dutyNo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProvince() {
        return province;
    }

    public String getUid() {
        return uid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public void setBankAndNo(String bankAndNo) {
        this.bankAndNo = bankAndNo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDutyNo(String dutyNo) {
        this.dutyNo = dutyNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
