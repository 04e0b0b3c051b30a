/*
 * Holds one reply's body data history as four dated series and a list of coach reviews. Weight
 * points carry a float value, while heart rate, breath holding and strength carry whole numbers.
 * The series beans have setters and public no-argument constructors; ReviewsBean and CoachBean
 * have only getters and are filled by Gson through their fields.
 */
package com.talriren.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's body data history and the coaches' reviews (Gson bean); a list the reply leaves out
 * stays empty.
 */
public class Checkingget {
    /**
     * Field initialisers run in the no-argument constructor, so a Gson-built object starts with
     * empty lists; an explicit null in the reply still overwrites them.
     */
    private List<WeightBean> weight = new ArrayList<>();
    private List<HeartRateBean> heart_rate = new ArrayList<>();
    private List<HoldBreathBean> hold_breath = new ArrayList<>();
    private List<StrengthBean> strength = new ArrayList<>();
    private List<ReviewsBean> reviews = new ArrayList<>();

    /**
     * Getters hand out the list itself, so a caller adding to it changes this object.
     */
    public List<WeightBean> getWeight() {
        return weight;
    }

    /**
     * Setters replace the list reference, and a null passed here is kept, undoing the empty-list
     * default.
     */
    public void setWeight(List<WeightBean> weight) {
        this.weight = weight;
    }

    public List<HeartRateBean> getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(List<HeartRateBean> heart_rate) {
        this.heart_rate = heart_rate;
    }

    public List<HoldBreathBean> getHold_breath() {
        return hold_breath;
    }

    public void setHold_breath(List<HoldBreathBean> hold_breath) {
        this.hold_breath = hold_breath;
    }

    public List<StrengthBean> getStrength() {
        return strength;
    }

    public void setStrength(List<StrengthBean> strength) {
        this.strength = strength;
    }

    public List<ReviewsBean> getReviews() {
        return reviews;
    }

    public void setReviews(List<ReviewsBean> reviews) {
        this.reviews = reviews;
    }

    /**
     * One dated weight reading; value is a float so fractions survive.
     */
    public static class WeightBean {
        private String date;
        private float value;

        public WeightBean() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * One dated whole-number reading; HoldBreathBean and StrengthBean share this shape.
     */
    public static class HeartRateBean {
        private String date;
        private int value;

        public HeartRateBean() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class HoldBreathBean {
        private String date;
        private int value;

        public HoldBreathBean() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class StrengthBean {
        private String date;
        private int value;

        public StrengthBean() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * A coach's review of the user's data.
     */
    public static class ReviewsBean {
        /**
         * Null when the reply has no coach; ListviewAdapter checks for this before reading the
         * name.
         */
        private CoachBean coach;
        private String content;
        private String created_at;

        public CoachBean getCoach() {
            return coach;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * Only the coach's name is read from the reply.
         */
        public static class CoachBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
