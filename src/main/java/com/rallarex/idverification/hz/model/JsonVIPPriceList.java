/*
 * Holds a list of price entries like JsonOrderPriceList, but its AccountData is a separate inner
 * type with int prices and an int recogType.
 */
package com.rallarex.idverification.hz.model;

public class JsonVIPPriceList {
    /**
     * Only code has a setter in this class; data and msg can be read through getters but no method
     * here changes them.
     */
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

    public class AccountData {
        private String description;

        private int discountPrice;

        private int garden;

        /**
         * price and discountPrice are ints, so a fractional amount cannot be held here.
         */
        private int price;

        private long priceId;

        private int recogType;

        private int times;

        public String getDescription() {
            return this.description;
        }

        public int getDiscountPrice() {
            return this.discountPrice;
        }

        public int getGarden() {
            return this.garden;
        }

        public int getPrice() {
            return this.price;
        }

        public long getPriceId() {
            return this.priceId;
        }

        public int getRecogType() {
            return this.recogType;
        }

        public int getTimes() {
            return this.times;
        }
    }
}
