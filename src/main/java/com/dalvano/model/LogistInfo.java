/*
 * Pairs a status title string with a time string for one entry; both are null until set.
 */
package com.dalvano.model;

public class LogistInfo {
	
	/**订单状态*/
	private String title;
	/**订单时间*/
	private String timeOrder;
	public String getTimeOrder() {
		return timeOrder;
	}
	public void setTimeOrder(String timeOrder) {
		this.timeOrder = timeOrder;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	

}
