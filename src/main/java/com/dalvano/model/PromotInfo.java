/*
 * Holds one promotion as a category code, title, integer id and double amount, each behind a plain
 * getter and setter.
 */
package com.dalvano.model;

/**
 * @Description:商品促销信息：包含类型，标题，价值
 */
public class PromotInfo {
	/** 优惠券的类型 */
	private String categryCode;
	/** 优惠券的标题 */
	private String title;
	/** 优惠券相关Id */
	private int proId;
	/** 优惠券金额 */
	private double value;

	public String getCategryCode() {
		return categryCode;
	}

	public void setCategryCode(String categryCode) {
		this.categryCode = categryCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Any double is kept as given, including negative or fractional amounts.
	 */
	public void setValue(double value) {
		this.value = value;
	}

}
