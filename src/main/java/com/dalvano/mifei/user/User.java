/*
 * Holds registration input as plain strings with no checks: phone, password and its confirmation,
 * two ids, the device imei and a from value. The fields match APP_url.signup_tellphone's
 * parameters except from, which that call does not take.
 */
package com.dalvano.mifei.user;

/**
 * 注册信息
 */
public class User {
    private String cellPhone;
    private String password;
    /**
     * Kept separately; nothing here compares it with password.
     */
    private String confirm;
    private String reComId;
    private String remId;
    private String imei;
    private String from;

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getReComId() {
        return reComId;
    }

    public void setReComId(String reComId) {
        this.reComId = reComId;
    }

    public String getRemId() {
        return remId;
    }

    public void setRemId(String remId) {
        this.remId = remId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
