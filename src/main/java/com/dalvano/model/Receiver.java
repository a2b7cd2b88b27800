/*
 * Serializable pair of a display text and its code, with plain getters and setters.
 */
package com.dalvano.model;

import java.io.Serializable;

/**
 * 名称和代码：收货方式、消息条目
 */
public class Receiver implements Serializable {
    private String receiver;
    private String recCode;

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getRecCode() {
        return recCode;
    }

    public void setRecCode(String recCode) {
        this.recCode = recCode;
    }
}
