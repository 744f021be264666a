/*
 * Holds one invoice profile as a serializable bean: type, title, tax number, contact and delivery
 * details, bank details, province and city, an optional account id and a selected flag. Each
 * accessor reads or writes exactly one field with no checks, and only the constructors set several
 * fields at once.
 */
package com.rallarex.idverification.hz.greendao.entity;

import java.io.Serializable;

public class Invoice implements Serializable {

    /**
     * Boxed key, null until assigned.
     */
    private Long id;
    /**
     * invoiceType is free text; no set of allowed values is checked here.
     */
    private String invoiceType;
    /**
     * invoiceTitle and invoiceTaxNum are separate fields that sit side by side in the constructor,
     * so keep their order straight.
     */
    private String invoiceTitle;
    private String invoiceTaxNum;
    /**
     * linkMan, phoneNum and deliveryAddress form one group and address and phone another; the two
     * phone fields and two address fields are independent, so setting phone leaves phoneNum
     * unchanged.
     */
    private String linkMan;
    private String phoneNum;
    private String deliveryAddress;
    private String address;
    private String phone;
    /**
     * bankNo is a String, so digits and any separators stay exactly as entered.
     */
    private String bankNo;
    private String openingLineName;
    /**
     * Boxed, so it may be null, and getAccountId returns null in that case.
     */
    private Long accountId;
    /**
     * Private here, unlike the public selected flag on Idcard, so it changes only through
     * setSelected or the constructor; it starts false with the no-arg constructor.
     */
    private boolean selected;
    /**
     * province and city are the last two constructor arguments, after accountId and selected.
     */
    private String province;
    private String city;

    /**
     * Leaves every field at its default: null for the object fields and false for selected.
     */
    public Invoice() {
    }

    /**
     * There are 15 positional arguments, and ten Strings come in a row from invoiceType to
     * openingLineName. accountId and selected follow before province and city, and a swap among
     * the Strings still compiles.
     */
    public Invoice(Long id, String invoiceType, String invoiceTitle, String invoiceTaxNum, String linkMan, String phoneNum, String deliveryAddress, String address, String phone, String bankNo, String openingLineName, Long accountId, boolean selected, String province, String city) {
        this.id = id;
        this.invoiceType = invoiceType;
        this.invoiceTitle = invoiceTitle;
        this.invoiceTaxNum = invoiceTaxNum;
        this.linkMan = linkMan;
        this.phoneNum = phoneNum;
        this.deliveryAddress = deliveryAddress;
        this.address = address;
        this.phone = phone;
        this.bankNo = bankNo;
        this.openingLineName = openingLineName;
        this.accountId = accountId;
        this.selected = selected;
        this.province = province;
        this.city = city;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTaxNum(String invoiceTaxNum) {
        this.invoiceTaxNum = invoiceTaxNum;
    }

    public String getInvoiceTaxNum() {
        return invoiceTaxNum;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Sets address, not deliveryAddress; the delivery address has its own setter above.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Sets phone, not phoneNum, which has its own setter above.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getAddress() {
        return address;
    }

    public void setOpeningLineName(String openingLineName) {
        this.openingLineName = openingLineName;
    }

    public String getPhone() {
        return phone;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getOpeningLineName() {
        return openingLineName;
    }
}
