/*
 * Holds one try-on booking as a mutable bean: an id, status, phone, time, image URL, booking name
 * and the ShopStore it belongs to. Every value arrives through the setters and is returned
 * unchanged, with no parsing or validation.
 */
package com.dalvano.mifen.myself.MyBespeak;

/**
 * 一条试衣预约
 */
public class BespeakModel {
    private int id;
    /**
     * Status and time are kept as raw strings; nothing here checks their format or the set of
     * allowed values.
     */
    private String status;
    private String cellphone;
    private String time;
    private String imgUrl;
    private String bespeakName;
    /**
     * The store is held by reference and is null until setShopStore is called; the getter returns
     * that same object, so changes made through it show up in this booking.
     */
    private ShopStore shopStore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBespeakName() {
        return bespeakName;
    }

    public void setBespeakName(String bespeakName) {
        this.bespeakName = bespeakName;
    }

    public ShopStore getShopStore() {
        return shopStore;
    }

    public void setShopStore(ShopStore shopStore) {
        this.shopStore = shopStore;
    }
}
