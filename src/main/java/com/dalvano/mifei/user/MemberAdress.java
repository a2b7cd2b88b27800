/*
 * A Serializable member address, using default Java serialization so every field is written. It
 * holds the contact name and phones, a postal code and a free-text address line. Each region level
 * (province, city, area, town, street) is kept twice: as display text in the …Add fields and as a
 * code in the …Code fields. Unlike GoodsInfo, its getters return the stored value unchanged, so
 * any unset field reads as null.
 */
package com.dalvano.mifei.user;

import java.io.Serializable;

public class MemberAdress implements Serializable{

	private String id;
	private String name;
	private String cellPhone;
	private String tellPhone;
	private String zipCode;
	private String address;
	/**
	 * Each …Add name here pairs with the …Code field of the same level below. Setting one does not
	 * update the other, so callers keep them consistent.
	 */
	private String proAdd;
	private String cityAdd;
	private String areaAdd;
	private String twonAdd;
	private String streetAdd;
	/**
	 * Boxed Boolean, so the default-address flag is null when unset, not false. Unboxing it
	 * without a null check can throw.
	 */
	private Boolean  isDefult;
	private String proCode;
	private String cityCode;
	private String areaCode;
	private String streetCode;
	private String twonCode;
	/**
	 * No fallback is applied here or in any other getter, so callers must handle null themselves.
	 */
	public String getProCode() {
		return proCode;
	}
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getTwonCode() {
		return twonCode;
	}
	public void setTwonCode(String twonCode) {
		this.twonCode = twonCode;
	}
	public String getStreetCode() {
		return streetCode;
	}
	public void setStreetCode(String streetCode) {
		this.streetCode = streetCode;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getTwonAdd() {
		return twonAdd;
	}
	public void setTwonAdd(String twonAdd) {
		this.twonAdd = twonAdd;
	}
	public String getTellPhone() {
		return tellPhone;
	}
	public void setTellPhone(String tellPhone) {
		this.tellPhone = tellPhone;
	}
	public String getAreaAdd() {
		return areaAdd;
	}
	public void setAreaAdd(String areaAdd) {
		this.areaAdd = areaAdd;
	}
	public String getProAdd() {
		return proAdd;
	}
	public void setProAdd(String proAdd) {
		this.proAdd = proAdd;
	}
	public String getCityAdd() {
		return cityAdd;
	}
	public void setCityAdd(String cityAdd) {
		this.cityAdd = cityAdd;
	}
	public String getStreetAdd() {
		return streetAdd;
	}
	public void setStreetAdd(String streetAdd) {
		this.streetAdd = streetAdd;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Boolean getIsDefult() {
		return isDefult;
	}
	public void setIsDefult(Boolean isDefult) {
		this.isDefult = isDefult;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
}
