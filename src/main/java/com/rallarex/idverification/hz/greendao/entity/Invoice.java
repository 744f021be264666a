package com.rallarex.idverification.hz.greendao.entity;

import java.io.Serializable;

/**
 * Plain data holder with no session or DAO fields.
 */
public class Invoice implements Serializable {

    private Long id;
    private String title;
    /**
     * invoiceNo and invoiceCode are separate fields that sit side by side in the constructor, so
     * keep their order straight.
     */
    private String invoiceNo;
    private String invoiceCode;
    /**
     * amount, taxAmount and total are Strings. Nothing here parses them or checks that total
     * matches the other two, so callers must parse before doing arithmetic.
     */
    private String amount;
    private String taxAmount;
    private String total;
    private String buyerName;
    private String sellerName;
    private String issuer;
    private String remark;
    /**
     * Boxed, so it may be null, and getFolderId returns null in that case.
     */
    private Long folderId;
    /**
     * A primitive, so it is false after the no-arg constructor.
     */
    private boolean paid;
    private String filePath;
    private String note;

    public Invoice() {
    }

    /**
     * There are 15 positional arguments, and ten Strings come in a row from title to remark.
     * folderId and paid follow before filePath and note, and a swap among the Strings still
     * compiles.
     */
    public Invoice(Long id, String title, String invoiceNo, String invoiceCode, String amount, String taxAmount, String total, String buyerName, String sellerName, String issuer, String remark, Long folderId, boolean paid, String filePath, String note) {
        this.id = id;
        this.title = title;
        this.invoiceNo = invoiceNo;
        this.invoiceCode = invoiceCode;
        this.amount = amount;
        this.taxAmount = taxAmount;
        this.total = total;
        this.buyerName = buyerName;
        this.sellerName = sellerName;
        this.issuer = issuer;
        this.remark = remark;
        this.folderId = folderId;
        this.paid = paid;
        this.filePath = filePath;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getTitle() {
        return title;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getNote() {
        return note;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getRemark() {
        return remark;
    }

    // The default invoice title is the one whose paid flag (column IS_SELECTED) is set.
    public boolean isDefault() {
        return paid;
    }
}
