// Stand-in for MPAndroidChart 1.x (not served by Maven Central): the y axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {
    private int textColor = Color.BLACK;

    public enum YLabelPosition {
        LEFT
    }

    // The labels are drawn left of the chart, the one position offered.
    public void setPosition(YLabelPosition position) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
