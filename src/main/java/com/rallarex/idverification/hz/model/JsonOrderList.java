/*
 * Holds a paged list of order records in the same envelope shape as JsonInvoiceSchedule: a code, a
 * msg and a data object whose page, recordsTotal and Rows array are plain stored values. Rows and
 * AccountData are non-static inner classes declared again here, so they are different types from
 * JsonInvoiceSchedule's Rows and AccountData and cannot be passed where those are expected. No
 * method does more than read or write one field.
 */
package com.rallarex.idverification.hz.model;

import java.util.Date;

public class JsonOrderList {
    private int code;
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

    public class Rows {
        private Date created;

        private int garden;

        private int invId;

        private String mobile;

        /**
         * orderId is a long here, whereas MyOrderParams stores orderId as a String, so moving it
         * across needs a conversion such as Long.toString.
         */
        private long orderId;

        /**
         * Starts at 5 rather than 0, so a row whose setter is never called still reports payment
         * type 5; MyOrderParams.orderPayType has the same default.
         */
        private int paymentType = 5;

        private int recogType;

        private String subject;

        /**
         * totalFee is a float, so a value such as 0.1 is not stored exactly, and summing many rows
         * can drift by small amounts.
         */
        private float totalFee;

        private long uid;

        public Date getCreated() {
            return this.created;
        }

        public int getGarden() {
            return this.garden;
        }

        public int getInvId() {
            return this.invId;
        }

        public String getMobile() {
            return this.mobile;
        }

        public long getOrderId() {
            return this.orderId;
        }

        public int getPaymentType() {
            return this.paymentType;
        }

        public int getRecogType() {
            return this.recogType;
        }

        public String getSubject() {
            return this.subject;
        }

        public float getTotalFee() {
            return this.totalFee;
        }

        public long getUid() {
            return this.uid;
        }

        public void setCreated(Date created) {
            this.created = created;
        }

        public void setGarden(int garden) {
            this.garden = garden;
        }

        public void setInvId(int invId) {
            this.invId = invId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }

        public void setRecogType(int recogType) {
            this.recogType = recogType;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setTotalFee(float totalFee) {
            this.totalFee = totalFee;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    public class AccountData {
        private int page;

        private int recordsTotal;

        /**
         * Null until setRows is called; recordsTotal is not derived from its length.
         */
        private Rows[] rows;

        public int getPage() {
            return this.page;
        }

        public int getRecordsTotal() {
            return this.recordsTotal;
        }

        public Rows[] getRows() {
            return this.rows;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setRecordsTotal(int recordsTotal) {
            this.recordsTotal = recordsTotal;
        }

        public void setRows(Rows[] rows) {
            this.rows = rows;
        }
    }
}
