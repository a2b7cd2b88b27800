/*
 * Holds the fields of an order submission as plain strings with getters and setters and no checks.
 * Its fields line up with most of APP_url.postOrder's parameters, with proCode where that call has
 * province and staus where it has status.
 */
package com.dalvano.mifei.user;

/**
 * 提交订单的参数
 */
public class OrderInfo {
    /**
     * Detailed address line, kept apart from the region fields that follow.
     */
    private String address;
    private String proCode;
    private String city;
    private String county;
    private String town;
    private String street;
    private String receiver;
    private String zipCode;
    private String phone;
    /**
     * Amount and points are text, so any check that they hold valid numbers falls to whoever fills
     * them.
     */
    private String amount;
    private String points;
    /**
     * Delivery choice; selfServiceId sits next to it, as in postOrder's parameter list.
     */
    private String receiveWay;
    private String selfServiceId;
    private String payAccount;
    private String payTime;
    /**
     * The accessors follow this field name as it stands: getStaus and setStaus.
     */
    private String staus;
    /**
     * Free text from the buyer, sent as is.
     */
    private String userRemark;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getReceiveWay() {
        return receiveWay;
    }

    public void setReceiveWay(String receiveWay) {
        this.receiveWay = receiveWay;
    }

    public String getSelfServiceId() {
        return selfServiceId;
    }

    public void setSelfServiceId(String selfServiceId) {
        this.selfServiceId = selfServiceId;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getStaus() {
        return staus;
    }

    public void setStaus(String staus) {
        this.staus = staus;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }
}
