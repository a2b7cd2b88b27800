/*
 * Plain holder for one store: ids, name, address, phone, image and two pairs of position fields.
 * The getters and setters only read and write the fields.
 */
package com.dalvano.model;

/**
 * 店铺：地址、电话、图片，店铺坐标和用户所在位置（起点）
 */
public class CompanyInfo {
    private int id;
    private int goodsId;
    private String companyName;
    private String companyAddress;
    private String tellPhone;
    private String image;
    /**
     * staLating and staLong are doubles and read 0.0 if never set.
     */
    private double staLating;
    private double staLong;
    /**
     * lating and longtuti are kept as Strings and stay null until set, so callers must parse them
     * before doing any arithmetic.
     */
    private String lating;
    private String longtuti;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getTellPhone() {
        return tellPhone;
    }

    public void setTellPhone(String tellPhone) {
        this.tellPhone = tellPhone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getStaLating() {
        return staLating;
    }

    public void setStaLating(double staLating) {
        this.staLating = staLating;
    }

    public double getStaLong() {
        return staLong;
    }

    public void setStaLong(double staLong) {
        this.staLong = staLong;
    }

    public String getLating() {
        return lating;
    }

    public void setLating(String lating) {
        this.lating = lating;
    }

    public String getLongtuti() {
        return longtuti;
    }

    public void setLongtuti(String longtuti) {
        this.longtuti = longtuti;
    }
}
