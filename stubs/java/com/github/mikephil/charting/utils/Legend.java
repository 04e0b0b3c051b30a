// Stand-in for MPAndroidChart 1.x (not served by Maven Central): the legend under the chart.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class Legend {
    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private int textColor = Color.BLACK;

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    /**
     * MPAndroidChart offers more positions, such as right of the chart; this stub keeps two.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, NONE
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
