/*
 * Models an account response made of a numeric code, a message and a nested object of account
 * details. Only the code has a setter, so data and msg can be filled only by code that writes
 * fields directly, such as a reflection-based JSON parser.
 */
package com.rallarex.idverification.hz.model;

import java.util.Date;

public class JsonAccount {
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

    /**
     * A non-static inner class, so every AccountData belongs to an enclosing JsonAccount instance,
     * and creating one directly needs an outer instance.
     */
    public class AccountData {
        /**
         * Most fields are public and can be read or written directly as well as through getters.
         * mobGarden, upgradeDate and validDate are private and can only be read through their
         * getters.
         */
        public double account;
        public String email;
        public String flag;
        private String mobGarden;
        public String mobile;
        public int mobileUserType;
        public String ocrKey;
        public String ocrSecret;
        public Date registdate;
        /**
         * Held as a long, like the uid in InvoiceInfomations.
         */
        public long uid;
        private Date upgradeDate;
        private Date validDate;

        public double getAccount() {
            return account;
        }

        public String getEmail() {
            return email;
        }

        public String getFlag() {
            return flag;
        }

        public String getMobGarden() {
            return mobGarden;
        }

        public String getMobile() {
            return mobile;
        }

        public int getMobileUserType() {
            return mobileUserType;
        }

        public String getOcrKey() {
            return ocrKey;
        }

        public String getOcrSecret() {
            return ocrSecret;
        }

        public Date getRegistdate() {
            return registdate;
        }

        public long getUid() {
            return uid;
        }

        public Date getUpgradeDate() {
            return upgradeDate;
        }

        public Date getValidDate() {
            return validDate;
        }
    }

    public void setCode(int code) {
        this.code = code;
    }
}
