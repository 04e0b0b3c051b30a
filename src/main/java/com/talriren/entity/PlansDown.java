package com.talriren.entity;

/**
 * One video to download: the file name to save it as and its address.
 */
public class PlansDown {
    /**
     * Both fields stay null until set; nothing here checks the name or the url.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
