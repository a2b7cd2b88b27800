/*
 * A product line item, as used in listings or orders, that can travel between Android components
 * as a Parcelable. Only part of its state crosses a Parcel: writeToParcel and the private Parcel
 * constructor must write and read the same fields in the same order and with the same types.
 * Promotion, parent, flag and gift fields stay in memory only. Most String getters turn null or
 * empty into "", so callers can show them without null checks.
 */
package com.dalvano.mifei.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvano.model.GiftInfo;

import java.util.ArrayList;

public class GoodsInfo implements Parcelable {

	public GoodsInfo() {
	}

	/**
	 * Reads back exactly the sequence written by writeToParcel. Adding, removing or reordering a
	 * field on one side without the other shifts every later read.
	 */
	private GoodsInfo(Parcel source) {
		goodsColor = source.readString();
		goodsName = source.readString();
		goodsSpec = source.readString();
		goodsSize = source.readString();
		goodsPrice = source.readString();
		// Sale price is a double and mark price is an int here, so these reads must match
		// writeDouble and writeInt below.
		goodsSalePrice = source.readDouble();
		goodsMarkPrice = source.readInt();
		goodsId = source.readString();
		goodsImg = source.readString();
		eval = source.readString();
		num = source.readInt();
		goodsCode = source.readString();
		orderNO = source.readString();
		id = source.readInt();
		categryCode = source.readString();
		couponLogId = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * promationId, parentId, isUp, isAfter, promationTitle and listGift are not written. After a
	 * round trip they come back as 0 or null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(goodsColor);
		parcel.writeString(goodsName);
		parcel.writeString(goodsSpec);
		parcel.writeString(goodsSize);
		parcel.writeString(goodsPrice);
		parcel.writeDouble(goodsSalePrice);
		parcel.writeInt(goodsMarkPrice);
		parcel.writeString(goodsId);
		parcel.writeString(goodsImg);
		parcel.writeString(eval);
		parcel.writeInt(num);
		parcel.writeString(goodsCode);
		parcel.writeString(orderNO);
		parcel.writeInt(id);
		parcel.writeString(categryCode);
		parcel.writeInt(couponLogId);
	}
	/**
	 * Android finds this field by the name CREATOR when it rebuilds a GoodsInfo from a Parcel, so
	 * the name and the static modifier must stay.
	 */
	public  static final Parcelable.Creator<GoodsInfo> CREATOR = new Parcelable.Creator<GoodsInfo>(){   
        public GoodsInfo createFromParcel(Parcel in) {   
            return new GoodsInfo(in);   
        }   
   
        public GoodsInfo[] newArray(int size) {   
            return new GoodsInfo[size];   
        }   
    }; 
    
	/**
	 * The declaration order here does not matter. Only the order used inside the Parcel methods
	 * above does.
	 */
	private int couponLogId;
	private String categryCode;
	private int promationId;
	private int parentId;
	/**
	 * Boxed Boolean, so getIsUp and getIsAfter return null until set and can throw if auto-unboxed
	 * by a caller.
	 */
	private Boolean isUp;
	private int id;
	private String orderNO;
	private String goodsSpec;
	private double goodsSalePrice;
	private int goodsMarkPrice;
	private String goodsId;
	private String goodsImg;
	/**
	 * The display price is kept as text, separate from the numeric goodsSalePrice and
	 * goodsMarkPrice.
	 */
	private String goodsPrice;
	private String goodsColor;
	private String goodsName;
	private String goodsSize;
	private int num;
	private String goodsCode;
	private Boolean isAfter;
	private String promationTitle;
	private String eval;
	/**
	 * Held by reference and never parceled, so a GoodsInfo rebuilt from a Parcel has a null gift
	 * list.
	 */
	private ArrayList<GiftInfo> listGift;

	public int getCouponLogId() {
		return couponLogId;
	}

	public void setCouponLogId(int couponLogId) {
		this.couponLogId = couponLogId;
	}

	public String getCategryCode() {
		// TextUtils.isEmpty covers both null and "", so this returns "" in either case and never
		// returns null.
		return TextUtils.isEmpty(categryCode) ? "" : categryCode;
	}

	public void setCategryCode(String categryCode) {
		this.categryCode = categryCode;
	}

	public int getPromationId() {
		return promationId;
	}

	public void setPromationId(int promationId) {
		this.promationId = promationId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public Boolean getIsAfter() {
		return isAfter;
	}

	public void setIsAfter(Boolean isAfter) {
		this.isAfter = isAfter;
	}

	public String getPromationTitle() {
		return TextUtils.isEmpty(promationTitle) ? "" : promationTitle;
	}

	public void setPromationTitle(String promationTitle) {
		this.promationTitle = promationTitle;
	}

	public ArrayList<GiftInfo> getListGift() {
		return listGift;
	}

	public void setListGift(ArrayList<GiftInfo> listGift) {
		this.listGift = listGift;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNO() {
		return TextUtils.isEmpty(orderNO) ? "" : orderNO;
	}

	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}

	public int getGoodsMarkPrice() {
		return goodsMarkPrice;
	}

	public void setGoodsMarkPrice(int goodsMarkPrice) {
		this.goodsMarkPrice = goodsMarkPrice;
	}

	public String getGoodsSize() {
		return TextUtils.isEmpty(goodsSize) ? "" : goodsSize;
	}

	public void setGoodsSize(String goodsSize) {
		this.goodsSize = goodsSize;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getGoodsCode() {
		return TextUtils.isEmpty(goodsCode) ? "" : goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public Boolean getIsUp() {
		return isUp;
	}

	public void setIsUp(Boolean isUp) {
		this.isUp = isUp;
	}

	public String getEval() {
		return TextUtils.isEmpty(eval) ? "" : eval;
	}

	public void setEval(String eval) {
		this.eval = eval;
	}

	public double getGoodsSalePrice() {
		return goodsSalePrice;
	}

	public void setGoodsSalePrice(double goodsSalePrice) {
		this.goodsSalePrice = goodsSalePrice;
	}

	public String getGoodsSpec() {
		return TextUtils.isEmpty(goodsSpec) ? "" : goodsSpec;
	}

	public void setGoodsSpec(String goodsSpec) {
		this.goodsSpec = goodsSpec;
	}

	public String getGoodsImg() {
		return TextUtils.isEmpty(goodsImg) ? "" : goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsId() {
		return TextUtils.isEmpty(goodsId) ? "" : goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsColor() {
		return TextUtils.isEmpty(goodsColor) ? "" : goodsColor;
	}

	public void setGoodsColor(String goodsColor) {
		this.goodsColor = goodsColor;
	}

	public String getGoodsName() {
		return TextUtils.isEmpty(goodsName) ? "" : goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPrice() {
		return TextUtils.isEmpty(goodsPrice) ? "" : goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

}
