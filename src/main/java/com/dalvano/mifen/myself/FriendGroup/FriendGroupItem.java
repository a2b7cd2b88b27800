/*
 * Holds one post of the friend-circle feed as a serializable bean: the poster's name, avatar URL,
 * text and time string, the post's picture URLs, the names of people who liked it, its replies as
 * comment models, and numeric ids for the poster and the post. The activity's response parser
 * fills it only through the setters. It sets the three list fields only when the matching response
 * array is non-empty, so a reader must expect null rather than an empty list there.
 */
package com.dalvano.mifen.myself.FriendGroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类封装朋友圈数据
 */
public class FriendGroupItem implements Serializable {



    /**
     * Taken from the id of the member object inside each post, so it identifies who published the
     * post.
     */
    private int friendId;
    /**
     * Taken from the post object's own id, so it is distinct from the poster's id above.
     */
    private int topicId;

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    //发布动态人的名字
    private String publishMoodPersonName;
    //发布动态人的头像URL
    private String publishMoodPersonHeadImgUrl;
    //发布动态的内容
    private String publishMoodContent;
    //发布动态的时间
    private String publishMoodTime;
    //发布动态所配的图集的String
    private ArrayList<String> pictureArrayList;
    //点赞人名集合
    private ArrayList<String> clickLikePersonName;
    //评论内容
    private ArrayList<CommentModel> commentContent;



    public String getPublishMoodPersonName() {
        return publishMoodPersonName;
    }

    public void setPublishMoodPersonName(String publishMoodPersonName) {
        this.publishMoodPersonName = publishMoodPersonName;
    }

    public String getPublishMoodPersonHeadImgUrl() {
        return publishMoodPersonHeadImgUrl;
    }

    public void setPublishMoodPersonHeadImgUrl(String publishMoodPersonHeadImgUrl) {
        this.publishMoodPersonHeadImgUrl = publishMoodPersonHeadImgUrl;
    }

    public String getPublishMoodContent() {
        return publishMoodContent;
    }

    public void setPublishMoodContent(String publishMoodContent) {
        this.publishMoodContent = publishMoodContent;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference show in this
     * item; null when the post came with no images.
     */
    public ArrayList<String> getPictureArrayList() {
        return pictureArrayList;
    }

    public void setPictureArrayList(ArrayList<String> pictureArrayList) {
        this.pictureArrayList = pictureArrayList;
    }

    public String getPublishMoodTime() {
        return publishMoodTime;
    }

    public void setPublishMoodTime(String publishMoodTime) {
        this.publishMoodTime = publishMoodTime;
    }

    public ArrayList<String> getClickLikePersonName() {
        return clickLikePersonName;
    }

    public void setClickLikePersonName(ArrayList<String> clickLikePersonName) {
        this.clickLikePersonName = clickLikePersonName;
    }

    /**
     * Null rather than empty when the post had no replies, because the parser calls the setter
     * only for a non-empty replies array.
     */
    public ArrayList<CommentModel> getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(ArrayList<CommentModel> commentContent) {
        this.commentContent = commentContent;
    }
}
