// Stand-in for MPAndroidChart 1.x (not served by Maven Central): one line's values and look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private List<Entry> yVals;
    private String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float circleSize = 3f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Width in dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Radius of the point circles in dp.
     */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    // The fill below the line is off by default in the library and the app never turns it on, so
    // its alpha and colour are not kept.
    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    // Highlighting is switched off by the app (setHighlightEnabled(false)).
    public void setHighLightColor(int color) {
    }
}
