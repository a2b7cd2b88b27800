/*
 * Describes one pickup location as mutable fields: coordinates and distance as strings, a name,
 * address, time text, int id, phone number and a checked flag. Implements Serializable, and every
 * field is a String, int or boolean, so the whole object can go through Java object serialization.
 */
package com.dalvano.model;

import java.io.Serializable;

/**
 * @Description:该类是关于自提点的信息
 */
public class SelfPickInfo implements Serializable{
	/** 经度 */
	private String lontitu;
	/** 纬度 */
	private String lating;
	/** 自提点距离 */
	private String selfPickDistance;
	/** 自提点名字 */
	private String selfPickName;
	/** 自提点地址 */
	private String selfPickAdress;
	/**
	 * Free-form time text, with no parsing or format check.
	 */
	private String time;
	/**id*/
	private int id;
	/**手机号码*/
	private String cellphone;
	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	/**
	 * Selection flag; it starts false and changes only through setWhetherChecked.
	 */
	private boolean whetherChecked;
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Longitude comes back as stored text, so callers must parse it themselves.
	 */
	public String getLontitu() {
		return lontitu;
	}

	public void setLontitu(String lontitu) {
		this.lontitu = lontitu;
	}

	public String getLating() {
		return lating;
	}

	public void setLating(String lating) {
		this.lating = lating;
	}

	/**
	 * Distance is supplied text, not computed here from the coordinates.
	 */
	public String getSelfPickDistance() {
		return selfPickDistance;
	}

	public void setSelfPickDistance(String selfPickDistance) {
		this.selfPickDistance = selfPickDistance;
	}
	
	public boolean isWhetherChecked() {
		return whetherChecked;
	}

	public void setWhetherChecked(boolean whetherChecked) {
		this.whetherChecked = whetherChecked;
	}

	public String getSelfPickName() {
		return selfPickName;
	}

	public void setSelfPickName(String selfPickName) {
		this.selfPickName = selfPickName;
	}

	public String getSelfPickAdress() {
		return selfPickAdress;
	}

	public void setSelfPickAdress(String selfPickAdress) {
		this.selfPickAdress = selfPickAdress;
	}
	
	
	 
}
