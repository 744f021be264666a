/*
 * Holds a list of price entries in the code, msg and data envelope. Here data is an array of
 * AccountData rather than a single object, so it carries no page number or total.
 */
package com.rallarex.idverification.hz.model;

public class JsonOrderPriceList {
    private int code;
    private AccountData[] data;
    private String msg;

    public int getCode() {
        return code;
    }

    public AccountData[] getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(AccountData[] data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One price entry with getters only, so ordinary callers can read its fields but not change
     * them. price and discountPrice are floats and recogType is a String, while
     * JsonVIPPriceList.AccountData holds them as ints, so values cannot move between the two
     * without conversion.
     */
    public class AccountData {
        private String description;

        private float discountPrice;

        private int garden;

        private float price;

        private long priceId;

        private String recogType;

        private int times;

        public String getDescription() {
            return this.description;
        }

        public float getDiscountPrice() {
            return this.discountPrice;
        }

        public int getGarden() {
            return this.garden;
        }

        public float getPrice() {
            return this.price;
        }

        public long getPriceId() {
            return this.priceId;
        }

        public String getRecogType() {
            return this.recogType;
        }

        public int getTimes() {
            return this.times;
        }
    }
}
