package com.dalvano.model;

/**
 * Plain holder; every field stays null or 0 until a setter fills it, and no value is checked.
 */
public class Friend {
	/** 朋友头像地址 */
	private String imgUrl;
	/** 朋友姓名 */
	private String friendName;
	/**朋友手机号码*/
	private String cellphone;
	private int friendId;
	
	
	
	public String getCellphone() {
		return cellphone;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public int getFriendId() {
		return friendId;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	public Friend() {
		super();
	}
	/**
	 * Leaves cellphone null and friendId 0, so callers that need them must use the setters.
	 */
	public Friend(String imgUrl, String friendName) {
		super();
		this.imgUrl = imgUrl;
		this.friendName = friendName;
	}
	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * @return the friendName
	 */
	public String getFriendName() {
		return friendName;
	}
	/**
	 * @param friendName the friendName to set
	 */
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	
}
