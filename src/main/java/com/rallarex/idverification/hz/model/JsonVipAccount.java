/*
 * Holds account records in the code, msg and data envelope, with data an array of AccountData, one
 * entry per account. Like the other response holders, it only stores and returns values.
 */
package com.rallarex.idverification.hz.model;

import java.util.Date;

public class JsonVipAccount {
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

    /**
     * Mixes public and private fields. account, email, flag, mobile, mobileUserType, ocrKey,
     * ocrSecret, registdate and uid are public and can be written directly. mobGarden, upgradeDate
     * and validDate are private and can only be read through their getters.
     */
    public class AccountData {
        /**
         * account is a double, so decimal fractions are held as binary floating point and may not
         * be exact.
         */
        public double account;
        public String email;
        public String flag;
        private String mobGarden;
        public String mobile;
        public int mobileUserType;
        public String ocrKey;
        public String ocrSecret;
        private long orderId;
        public Date registdate;
        public long uid;
        private Date upgradeDate;
        private Date validDate;

        public double getAccount() {
            return this.account;
        }

        public String getEmail() {
            return this.email;
        }

        public String getFlag() {
            return this.flag;
        }

        public String getMobGarden() {
            return this.mobGarden;
        }

        public String getMobile() {
            return this.mobile;
        }

        public int getMobileUserType() {
            return this.mobileUserType;
        }

        public String getOcrKey() {
            return this.ocrKey;
        }

        public String getOcrSecret() {
            return this.ocrSecret;
        }

        public Date getRegistdate() {
            return this.registdate;
        }

        public long getUid() {
            return this.uid;
        }

        public Date getUpgradeDate() {
            return this.upgradeDate;
        }

        /**
         * Returns the stored Date reference, so changes made through it alter this record.
         */
        public Date getValidDate() {
            return this.validDate;
        }
    }
}
