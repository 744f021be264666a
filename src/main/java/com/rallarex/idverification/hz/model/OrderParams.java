/*
 * Holds the parameters for placing an order, all as Strings. It implements Serializable, so an
 * instance can be written and read with Java object serialization. Two fields start with values
 * and the rest are null until set; nothing checks or converts them.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;

public class OrderParams implements Serializable {
    /**
     * garden starts as "1" and recogType as "29". Both keep these values unless their setters are
     * called, and passing null to a setter replaces the value with null.
     */
    private String garden = "1";
    private String mobile;
    private String paymentType;
    /**
     * priceId is a String here, while both price lists store priceId as a long, so it must be
     * converted when taken from them.
     */
    private String priceId;
    private String prodNum;
    private String recogType = "29";
    /**
     * totalFee and prodNum are text, so a value such as "9.90" is kept exactly as given, with no
     * parsing or range check.
     */
    private String totalFee;
    private String uid;

    public String getGarden() {
        return this.garden;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public String getPriceId() {
        return this.priceId;
    }

    public String getProdNum() {
        return this.prodNum;
    }

    public String getRecogType() {
        return this.recogType;
    }

    public String getTotalFee() {
        return this.totalFee;
    }

    public String getUid() {
        return this.uid;
    }

    public void setGarden(String garden) {
        this.garden = garden;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setProdNum(String prodNum) {
        this.prodNum = prodNum;
    }

    public void setRecogType(String recogType) {
        this.recogType = recogType;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
