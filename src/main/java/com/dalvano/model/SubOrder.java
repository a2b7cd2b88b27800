/*
 * A serializable bean for one ordered item: id, quantity, the iseval flag, spec, image, title and
 * price, each read and written through a plain getter and setter with no checks. Unset numbers
 * stay 0, the flag false and the strings null.
 */
package com.dalvano.model;

import java.io.Serializable;

/**
 * 子订单：订单里的一件商品
 */
public class SubOrder implements Serializable {
    /**
     * Every field is a primitive or a String, so default Java serialization covers the whole
     * object with no custom code.
     */
    private int id;
    private int num;
    private boolean iseval;
    private String spec;
    private String image;
    private String title;
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean getIseval() {
        return iseval;
    }

    public void setIseval(boolean iseval) {
        this.iseval = iseval;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
