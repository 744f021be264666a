package com.rallarex.idverification.hz.model;

/**
 * Reply of createOrder; only the code is read (0 = the order was recorded).
 */
public class JsonOrder {
    private int code;

    public int getCode() {
        return code;
    }
}
