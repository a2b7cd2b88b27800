/*
 * Holder for a gift attached to a cart line: two int ids, plus a title, picture and price kept as
 * strings.
 */
package com.dalvano.model;

/**
 * 购物车里一行商品所带的赠品
 */
public class GiftInfo {
    private int id;
    private int giftId;
    private String title;
    private String picture;
    /**
     * The price stays text; nothing in this class parses it.
     */
    private String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
