package com.talriren.entity;

/**
 * The day's entry just made on the test screens, kept in memory until the data list shows it.
 */
public class AddListCache {
    /**
     * Null until setTime is called. The readings default to 0, so an unset reading looks the same
     * as a zero.
     */
    private String time;
    /**
     * Weight is the only fractional reading; heart, breath and power are whole numbers.
     */
    private float weight;
    private int heart;
    private int breath;
    private int power;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
