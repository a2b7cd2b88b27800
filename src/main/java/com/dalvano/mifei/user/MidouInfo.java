/*
 * A plain holder for one points-history entry: its date text, title, amount text and an int income
 * flag, all with plain getters and setters.
 */
package com.dalvano.mifei.user;

public class MidouInfo {

	/**
	 * The date is stored as a String and never parsed here.
	 */
	private String nowData;
	private String title;
	private String pointInOut;
	private int isIncome;
	public String getNowData() {
		return nowData;
	}
	public void setNowData(String nowData) {
		this.nowData = nowData;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPointInOut() {
		return pointInOut;
	}
	public void setPointInOut(String pointInOut) {
		this.pointInOut = pointInOut;
	}
	public int getIsIncome() {
		return isIncome;
	}
	public void setIsIncome(int isIncome) {
		this.isIncome = isIncome;
	}
	
}
