/*
 * Holds one product review as plain mutable fields: the reviewer's picture link, name, date text,
 * star count, review text, model text and a list of image links, each read and written only
 * through its own getter and setter.
 */
package com.dalvano.model;

import java.util.ArrayList;

/**
 * @Description:商品评论信息
 */
public class GoodsComment {
	/**评论人头像链接*/
	private String headPictureUrl;
	/**姓名*/
	private String userName;
	/**评论日期*/
	private String commmentDate;
	/**评论星星数*/
	private int commmentStarNum;
	/**评论文字*/
	private String commmentContent;
	/**商品型号*/
	private String commmentModel;
	/**商品相关评论图片url*/
	private ArrayList<String> commentUrl;

	
	/**
	 * Returns the stored list reference itself, so the caller's edits change this review's list;
	 * it is null until setCommentUrl is called.
	 */
	public ArrayList<String> getCommentUrl() {
		return commentUrl;
	}
	/**
	 * Keeps the given list by reference without copying, so later caller changes show through
	 * getCommentUrl.
	 */
	public void setCommentUrl(ArrayList<String> commentUrl) {
		this.commentUrl = commentUrl;
	}
	public String getHeadPictureUrl() {
		return headPictureUrl;
	}
	public void setHeadPictureUrl(String headPictureUrl) {
		this.headPictureUrl = headPictureUrl;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCommmentDate() {
		return commmentDate;
	}
	public void setCommmentDate(String commmentDate) {
		this.commmentDate = commmentDate;
	}
	/**
	 * The star count defaults to zero when never set, and no range is enforced.
	 */
	public int getCommmentStarNum() {
		return commmentStarNum;
	}
	public void setCommmentStarNum(int commmentStarNum) {
		this.commmentStarNum = commmentStarNum;
	}
	public String getCommmentContent() {
		return commmentContent;
	}
	public void setCommmentContent(String commmentContent) {
		this.commmentContent = commmentContent;
	}
	public String getCommmentModel() {
		return commmentModel;
	}
	public void setCommmentModel(String commmentModel) {
		this.commmentModel = commmentModel;
	}
	
}
