/*
 * Holder for one goods tile: int ids, a name, an image URL and an int price, with plain getters
 * and setters.
 */
package com.dalvano.model;

/**
 * 商品格子：店铺商品、促销赠品
 */
public class Goods {
    private int id;
    private String name;
    private String imgUrl;
    /**
     * The price is an int, so it can hold no fractional part.
     */
    private int price;
    private int itemId;
    /**
     * Reads 0 until set.
     */
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
