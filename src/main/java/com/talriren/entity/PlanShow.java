/*
 * Describes one training session: its name, background, coach, length, progress counts, note and
 * the actions of its warm, main and stretch lists. All three lists share MainBean, so a rest and
 * an exercise arrive in the same shape and are told apart by type. Fields are read-only and filled
 * by Gson; an absent key leaves null or 0.
 */
package com.talriren.entity;

import java.util.List;

/**
 * One training session of the current plan (Gson bean).
 */
public class PlanShow {
    private String name;
    private String backgroud;
    private CoachBean coach;
    /**
     * In seconds.
     */
    private int length;
    /**
     * complete and total are counts as sent; nothing here checks that complete stays at or under
     * total.
     */
    private int complete;
    private int total;
    private int action_count;
    private DescriptionBean description;
    /**
     * Each section list is null, not empty, when the reply omits it.
     */
    private List<MainBean> warm;
    private List<MainBean> main;
    private List<MainBean> stretch;

    public String getName() {
        return name;
    }

    public String getBackgroud() {
        return backgroud;
    }

    public CoachBean getCoach() {
        return coach;
    }

    public int getLength() {
        return length;
    }

    public int getComplete() {
        return complete;
    }

    public int getTotal() {
        return total;
    }

    public int getAction_count() {
        return action_count;
    }

    public DescriptionBean getDescription() {
        return description;
    }

    public List<MainBean> getWarm() {
        return warm;
    }

    public List<MainBean> getMain() {
        return main;
    }

    public List<MainBean> getStretch() {
        return stretch;
    }

    public static class CoachBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class DescriptionBean {
        private String note;

        public String getNote() {
            return note;
        }
    }

    /**
     * One action of a section; type "common" is a rest.
     */
    public static class MainBean {
        private String type;
        private String name;
        private String figure;
        private int count;
        /**
         * Null when the action has no preview; holds a name and url.
         */
        private PreviewBean preview;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getFigure() {
            return figure;
        }

        public int getCount() {
            return count;
        }

        public PreviewBean getPreview() {
            return preview;
        }

        public static class PreviewBean {
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
