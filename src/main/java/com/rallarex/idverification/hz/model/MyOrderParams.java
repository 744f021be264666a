/*
 * Holds one order as mostly text values, plus a selection flag, a pay platform and a pay type. It
 * does no parsing or formatting. Any conversion from numeric order data, such as the long orderId
 * or float totalFee in JsonOrderList.Rows, is left to the caller.
 */
package com.rallarex.idverification.hz.model;

public class MyOrderParams {
    /**
     * Defaults to false. The getter is isSelected() and the setter is setSelected(boolean), which
     * matches the JavaBeans naming for a boolean property called selected.
     */
    private boolean isSelected=false;
    private String orderCreateTime;
    private String orderDescription;
    private String orderId;
    /**
     * Has no initializer, so it reads 0 until setOrderPayPlatform is called.
     */
    private int orderPayPlatform;
    /**
     * Defaults to 5, the same starting value as JsonOrderList.Rows.paymentType, so an order built
     * without setOrderPayType reports 5.
     */
    private int orderPayType=5;
    /**
     * Price is kept as text, so no rounding or number format is applied here.
     */
    private String orderPrice;
    private String orderState;

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderPayPlatform() {
        return orderPayPlatform;
    }

    public int getOrderPayType() {
        return orderPayType;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOrderState() {
        return orderState;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderPayPlatform(int orderPayPlatform) {
        this.orderPayPlatform = orderPayPlatform;
    }

    public void setOrderPayType(int orderPayType) {
        this.orderPayType = orderPayType;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
