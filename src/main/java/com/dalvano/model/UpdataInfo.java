/*
 * Holds three Strings filled in through setters, with no parsing or validation, so each getter
 * returns null until its setter has been called.
 */
package com.dalvano.model;

/**
 * 服务器上的版本信息
 */
public class UpdataInfo {
    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
