/*
 * Holds one reply on a friend-group post, who replied and what they wrote, as a mutable bean; it
 * implements Serializable so it can be stored in an Intent extra or a Bundle.
 */
package com.dalvano.mifen.myself.FriendGroup;

import java.io.Serializable;

/**
 * 朋友圈的一条回复
 */
public class CommentModel implements Serializable {
    private String replyPerson;
    private String replyContent;

    public String getReplyPerson() {
        return replyPerson;
    }

    public void setReplyPerson(String replyPerson) {
        this.replyPerson = replyPerson;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
