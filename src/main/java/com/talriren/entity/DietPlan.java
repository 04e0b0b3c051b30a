package com.talriren.entity;

/**
 * One meal's share of the day's calories by nutrient, as fractions (Gson bean).
 */
public class DietPlan {
    /**
     * A missing nutrient reads 0.0, which looks the same as a zero share.
     */
    private double carbohydrate;
    private double protein;
    private double fat;

    public double getCarbohydrate() {
        return carbohydrate;
    }

    public double getProtein() {
        return protein;
    }

    public double getFat() {
        return fat;
    }
}
