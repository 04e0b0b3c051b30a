package com.talriren.entity;

import java.util.List;

/**
 * The videos handed to DownWordService, with the tag of the screen that asked for them.
 */
public class PlansExample {
    private String tag;
    /**
     * Stored as given, not copied, and null until setPlansDowns is called.
     */
    private List<PlansDown> plansDowns;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<PlansDown> getPlansDowns() {
        return plansDowns;
    }

    public void setPlansDowns(List<PlansDown> plansDowns) {
        this.plansDowns = plansDowns;
    }
}
