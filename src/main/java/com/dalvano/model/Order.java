/*
 * Holder for one order's list data. It implements Serializable so it can travel in an intent or
 * bundle, and every field, including the ArrayList of image strings, can be serialized.
 */
package com.dalvano.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单
 */
public class Order implements Serializable {
    private int id;
    private String orderPayWay;
    private String orderStutus;
    private String orderTime;
    private String orderNo;
    private String orderTitle;
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it change
     * this order.
     */
    private ArrayList<String> orderImg;
    private String orderMoney;
    /**
     * The accessors are getIsEavl and setIsEavl and not an is-prefixed getter; code that binds by
     * accessor name must use these names.
     */
    private boolean isEavl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderPayWay() {
        return orderPayWay;
    }

    public void setOrderPayWay(String orderPayWay) {
        this.orderPayWay = orderPayWay;
    }

    public String getOrderStutus() {
        return orderStutus;
    }

    public void setOrderStutus(String orderStutus) {
        this.orderStutus = orderStutus;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public ArrayList<String> getOrderImg() {
        return orderImg;
    }

    public void setOrderImg(ArrayList<String> orderImg) {
        this.orderImg = orderImg;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public boolean getIsEavl() {
        return isEavl;
    }

    public void setIsEavl(boolean isEavl) {
        this.isEavl = isEavl;
    }
}
