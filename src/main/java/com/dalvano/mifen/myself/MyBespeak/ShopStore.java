/*
 * Describes the store that a BespeakModel booking points at: an int id plus name, address and
 * phone as plain strings. It is a setter-filled bean with no checks.
 */
package com.dalvano.mifen.myself.MyBespeak;

/**
 * 预约的店铺
 */
public class ShopStore {
    /**
     * A primitive int, so a store whose id was never set reads as 0, not null.
     */
    private int storeId;
    private String storeName;
    private String storeAdress;
    private String storeCellPhone;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAdress() {
        return storeAdress;
    }

    public void setStoreAdress(String storeAdress) {
        this.storeAdress = storeAdress;
    }

    public String getStoreCellPhone() {
        return storeCellPhone;
    }

    public void setStoreCellPhone(String storeCellPhone) {
        this.storeCellPhone = storeCellPhone;
    }
}
