package com.talriren.entity;

/**
 * One video of the session's playlist (Gson bean).
 */
public class PlanList {
    private String id;
    private String url;
    /**
     * The file's length in bytes.
     */
    private long size;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A long, so sizes above 2,147,483,647 bytes still fit; 0 when the reply omits it.
     */
    public long getSize() {
        return size;
    }
}
