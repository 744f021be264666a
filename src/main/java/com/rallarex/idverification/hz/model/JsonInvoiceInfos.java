/*
 * Models a response made of a code, a message and a data object that holds a single invoice id
 * stored as a string.
 */
package com.rallarex.idverification.hz.model;

public class JsonInvoiceInfos {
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

    /**
     * Package-private, so code outside this package can call the public getData but cannot name
     * its return type.
     */
    class AccountData {
        private String invId;

        public String getInvId() {
            return invId;
        }

        public void setInvId(String invId) {
            this.invId = invId;
        }
    }
}
