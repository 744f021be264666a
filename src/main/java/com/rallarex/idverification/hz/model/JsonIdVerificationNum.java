/*
 * Models a response made of a code, a message and an array of entries. Each entry gives a
 * recognition type together with an amount-left count and a times count. The top-level fields have
 * setters, while the entries can only be read through getters.
 */
package com.rallarex.idverification.hz.model;

public class JsonIdVerificationNum {
    private int code;
    private IdVerificationNumData[] data;
    private String msg;

    public int getCode() {
        return code;
    }

    public IdVerificationNumData[] getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(IdVerificationNumData[] data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A non-static inner class with getters only, so its values must come from code that writes
     * fields directly, such as a parser.
     */
    public class IdVerificationNumData{
        private int amountLeft;
        private String recogType;
        private int times;

        public int getAmountLeft() {
            return amountLeft;
        }

        public String getRecogType() {
            return recogType;
        }

        public int getTimes() {
            return times;
        }
    }
}
