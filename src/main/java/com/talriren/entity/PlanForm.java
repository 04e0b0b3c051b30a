/*
 * Gives one stage of the plan overview: its status, dates, an examination status, a target text
 * and the plans inside it. Every field is read-only and filled from the reply by Gson, so absent
 * keys leave null.
 */
package com.talriren.entity;

import java.util.List;

/**
 * One stage of the plan overview (Gson bean); status is "prepared", "current" or "finished".
 */
public class PlanForm {
    private String status;
    private ExaminationBean examination;
    private DescriptionBean description;
    /**
     * start and end stay as the reply's strings; nothing here parses them.
     */
    private String start;
    private String end;
    /**
     * Null when the reply has no plans for the stage.
     */
    private List<Plans> plans;

    public String getStatus() {
        return status;
    }

    public ExaminationBean getExamination() {
        return examination;
    }

    public DescriptionBean getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public List<Plans> getPlans() {
        return plans;
    }

    public static class ExaminationBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }

    public static class DescriptionBean {
        private String target;

        public String getTarget() {
            return target;
        }
    }

    /**
     * One plan of a stage; type is "diet" or "training".
     */
    public static class Plans {
        private String type;
        private boolean is_cur;
        private String name;
        private int complete;
        private int total;
        private String start;

        public String getType() {
            return type;
        }

        /**
         * Named getIs_cur rather than isIs_cur; Gson reads the field, not this getter.
         */
        public boolean getIs_cur() {
            return is_cur;
        }

        public String getName() {
            return name;
        }

        public int getComplete() {
            return complete;
        }

        public int getTotal() {
            return total;
        }

        public String getStart() {
            return start;
        }
    }
}
