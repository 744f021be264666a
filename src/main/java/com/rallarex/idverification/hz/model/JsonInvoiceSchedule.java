/*
 * Holds a paged list of invoice records in a response envelope. An int code and a msg sit beside a
 * data object, AccountData, which carries a page number, a total count and an array of Rows, one
 * per record. All three types only store and return values, so nothing checks or links them.
 * AccountData and Rows are non-static inner classes, so each instance is tied to an enclosing
 * JsonInvoiceSchedule and is built in code as outer.new Rows().
 */
package com.rallarex.idverification.hz.model;

import java.util.Date;

public class JsonInvoiceSchedule {
    /**
     * Status code stored as a primitive, so it reads 0 until setCode is called; no value is
     * treated as success or failure here.
     */
    private int code;
    /**
     * Payload that stays null until setData is called, so callers must check it before reading
     * page or rows.
     */
    private AccountData data;
    private String msg;

    public int getCode() {
        return code;
    }

    public AccountData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(AccountData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One invoice record. Fields left unset keep Java defaults: null for Strings and Dates, and 0
     * for amount, applyType, invId and uid, so a 0 id cannot be told apart from one that was never
     * set.
     */
    public class Rows {
        private String address;

        private String addressPhone;

        /**
         * amount is an int, so a fractional value cannot be held, unlike
         * JsonOrderList.Rows.totalFee, which is a float.
         */
        private int amount;

        private int applyType;

        private String bankAndNo;

        private String city;

        private String company;

        private String contact;

        /**
         * createDate and outDate are mutable java.util.Date objects, stored and returned as the
         * same reference.
         */
        private Date createDate;

        private String dutyNo;

        private String expno;

        /**
         * invId is a long here, while JsonOrderList.Rows keeps invId as an int; copying from here
         * to there needs a cast that drops high bits for values above Integer.MAX_VALUE.
         */
        private long invId;

        private String kuaidi;

        private String mobile;

        private String mome;

        private String operator;

        private String orderId;

        private Date outDate;

        private String province;

        private String status;

        private long uid;

        public String getAddress() {
            return this.address;
        }

        public String getAddressPhone() {
            return this.addressPhone;
        }

        public int getAmount() {
            return this.amount;
        }

        public int getApplyType() {
            return this.applyType;
        }

        public String getBankAndNo() {
            return this.bankAndNo;
        }

        public String getCity() {
            return this.city;
        }

        public String getCompany() {
            return this.company;
        }

        public String getContact() {
            return this.contact;
        }

        /**
         * Returns the stored Date itself, not a copy, so calling setTime on the result also
         * changes this row.
         */
        public Date getCreateDate() {
            return this.createDate;
        }

        public String getDutyNo() {
            return this.dutyNo;
        }

        public String getExpno() {
            return this.expno;
        }

        public long getInvId() {
            return this.invId;
        }

        public String getKuaidi() {
            return this.kuaidi;
        }

        public String getMobile() {
            return this.mobile;
        }

        public String getMome() {
            return this.mome;
        }

        public String getOperator() {
            return this.operator;
        }

        public String getOrderId() {
            return this.orderId;
        }

        public Date getOutDate() {
            return this.outDate;
        }

        public String getProvince() {
            return this.province;
        }

        public String getStatus() {
            return this.status;
        }

        public long getUid() {
            return this.uid;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressPhone(String addressPhone) {
            this.addressPhone = addressPhone;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setApplyType(int applyType) {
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

        public void setCreateDate(Date createDate) {
            this.createDate = createDate;
        }

        public void setDutyNo(String dutyNo) {
            this.dutyNo = dutyNo;
        }

        public void setExpno(String expno) {
            this.expno = expno;
        }

        public void setInvId(long invId) {
            this.invId = invId;
        }

        public void setKuaidi(String kuaidi) {
            this.kuaidi = kuaidi;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMome(String mome) {
            this.mome = mome;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOutDate(Date outDate) {
            this.outDate = outDate;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    /**
     * One page of results. recordsTotal is stored apart from rows, so nothing keeps it equal to
     * rows.length; for example, page 2 may hold 10 rows while recordsTotal reads 35.
     */
    public class AccountData {
        private int page;

        private int recordsTotal;

        private Rows[] rows;

        public int getPage() {
            return this.page;
        }

        public int getRecordsTotal() {
            return this.recordsTotal;
        }

        /**
         * Returns the stored array, not a copy, so writes into it change this object; it is null
         * until setRows is called.
         */
        public Rows[] getRows() {
            return this.rows;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setRecordsTotal(int recordsTotal) {
            this.recordsTotal = recordsTotal;
        }

        /**
         * Keeps the caller's array by reference, so later changes the caller makes to it show up
         * here.
         */
        public void setRows(Rows[] rows) {
            this.rows = rows;
        }
    }
}
