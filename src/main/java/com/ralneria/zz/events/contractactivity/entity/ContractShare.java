/*
 * Holds the four strings used to share a pact page: a title, a description, a picture address in
 * picurl and the link in url. Each is filled through its setter and read back unchanged.
 */
package com.ralneria.zz.events.contractactivity.entity;

/**
 * Share content of the pact pages (pact/getShareHabitPactPage).
 */
public class ContractShare {

    private String title;
    private String description;
    private String picurl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
