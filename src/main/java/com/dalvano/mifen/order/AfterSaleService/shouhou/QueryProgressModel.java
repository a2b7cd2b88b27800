/*
 * Serializable record for one after-sale service entry, passed whole as the "model" Intent extra
 * from the progress list to the logistics and comment screens.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import java.io.Serializable;

public class QueryProgressModel implements Serializable{
	/**
	 * zhuangtai is compared with "审核通过" to choose a row's action, shenqingshjian is shown with "T"
	 * replaced, and returnNo equal to "0702" hides the logistics entry.
	 */
	private String  fuwudanhao,goodsNameQuery,zhuangtai,shenqingshjian,image,price,returnNo;
	/**
	 * Identifier handed to the cancel callback once the user confirms.
	 */
	private int id;

	public String getReturnNo() {
		return returnNo;
	}
	public void setReturnNo(String returnNo) {
		this.returnNo = returnNo;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFuwudanhao() {
		return fuwudanhao;
	}
	public void setFuwudanhao(String fuwudanhao) {
		this.fuwudanhao = fuwudanhao;
	}
	public String getGoodsNameQuery() {
		return goodsNameQuery;
	}
	public void setGoodsNameQuery(String goodsNameQuery) {
		this.goodsNameQuery = goodsNameQuery;
	}
	public String getZhuangtai() {
		return zhuangtai;
	}
	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}
	public String getShenqingshjian() {
		return shenqingshjian;
	}
	public void setShenqingshjian(String shenqingshjian) {
		this.shenqingshjian = shenqingshjian;
	}
	

}
