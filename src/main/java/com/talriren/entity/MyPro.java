package com.talriren.entity;

/**
 * The profile saved on ProfileInfoActivity: status 1 means url is a local image path, 0 the
 * figure's address.
 */
public class MyPro {
    private String url;
    private String name;
    /**
     * Defaults to 0, so if status is never set, url is treated as the figure's address.
     */
    private int status;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
