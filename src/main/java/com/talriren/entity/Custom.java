/*
 * Maps the user endpoint's reply onto read-only fields: account state, stage and usage counters,
 * profile, the assigned nurse with its IM account, the current trainings and the first and latest
 * body data checks. Nothing has setters, so values come only from Gson; a key missing from the
 * reply leaves null for objects and lists, 0 for numbers and false for booleans, so callers must
 * check nested beans before use.
 */
package com.talriren.entity;

import java.util.List;

/**
 * The signed-in user's state as the user endpoint sends it (Gson bean).
 */
public class Custom {
    /**
     * Gson matches keys to field names by default, so renaming any field here stops it being
     * filled unless a serialized name is given.
     */
    private String status;
    private NimBean nim;
    private int usage_pass;
    private int cur_stage;
    private String nickname;
    private String figure;
    private int usage;
    private int length;
    private NurseBean nurse;
    /**
     * Null rather than empty when the reply omits it, since no initialiser is given.
     */
    private List<CurTrainingBean> cur_training;
    private CurCheckingBean cur_checking;

    public String getStatus() {
        return status;
    }

    public NimBean getNim() {
        return nim;
    }

    public int getUsage_pass() {
        return usage_pass;
    }

    public int getCur_stage() {
        return cur_stage;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigure() {
        return figure;
    }

    public int getUsage() {
        return usage;
    }

    public int getLength() {
        return length;
    }

    public NurseBean getNurse() {
        return nurse;
    }

    public List<CurTrainingBean> getCur_training() {
        return cur_training;
    }

    public CurCheckingBean getCur_checking() {
        return cur_checking;
    }

    /**
     * An IM account: the user's own, or the nurse's.
     */
    public static class NimBean {
        private String acc_id;
        private String token;

        public String getAcc_id() {
            return acc_id;
        }

        public String getToken() {
            return token;
        }
    }

    public static class NurseBean {
        private String figure;
        private String name;
        /**
         * The nurse's own IM account, in the same NimBean shape as the user's.
         */
        private NimBean nim;

        public String getFigure() {
            return figure;
        }

        public String getName() {
            return name;
        }

        public NimBean getNim() {
            return nim;
        }
    }

    public static class CurTrainingBean {
        private int id;
        private String backgroud;
        private int action_count;
        /**
         * In seconds.
         */
        private int length;
        private int total;
        /**
         * complete and total are counts as sent; nothing here checks that complete stays at or
         * under total.
         */
        private int complete;
        private String name;
        private DescriptionBean description;

        public int getId() {
            return id;
        }

        public String getBackgroud() {
            return backgroud;
        }

        public int getAction_count() {
            return action_count;
        }

        public int getLength() {
            return length;
        }

        public int getTotal() {
            return total;
        }

        public int getComplete() {
            return complete;
        }

        public String getName() {
            return name;
        }

        public DescriptionBean getDescription() {
            return description;
        }

        public static class DescriptionBean {
            private String note;

            public String getNote() {
                return note;
            }
        }
    }

    public static class CurCheckingBean {
        /**
         * Two CheckingBean days, the first and the latest, given side by side.
         */
        private CheckingBean first_checking;
        private CheckingBean last_checking;
        private int total;
        /**
         * Read through isWeek_task, the usual bean name for a boolean getter.
         */
        private boolean week_task;

        public CheckingBean getFirst_checking() {
            return first_checking;
        }

        public CheckingBean getLast_checking() {
            return last_checking;
        }

        public int getTotal() {
            return total;
        }

        public boolean isWeek_task() {
            return week_task;
        }
    }

    /**
     * One day's body data.
     */
    public static class CheckingBean {
        private String created_at;
        /**
         * Weight is a float; the other three readings are ints.
         */
        private float weight;
        private int heart_rate;
        private int hold_breath;
        private int strength;

        public String getCreated_at() {
            return created_at;
        }

        public float getWeight() {
            return weight;
        }

        public int getHeart_rate() {
            return heart_rate;
        }

        public int getHold_breath() {
            return hold_breath;
        }

        public int getStrength() {
            return strength;
        }
    }
}
