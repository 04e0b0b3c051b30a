// Stand-in for MPAndroidChart 1.x (not served by Maven Central): the x axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {
    private int textColor = Color.BLACK;
    private int spaceBetweenLabels = 4;

    public enum XLabelPosition {
        BOTTOM
    }

    // The labels are drawn below the chart, the one position offered.
    public void setPosition(XLabelPosition position) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The least gap between two labels, in characters; labels that would come closer are skipped.
     */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
