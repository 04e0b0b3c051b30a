// Stand-in for MPAndroidChart 1.x (not served by Maven Central): the frame of a chart with x and y
// axes (settings, grid, border, axis labels, legend, sideways drag); LineChart draws the data in it.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase extends View {
    private static final int Y_LABEL_COUNT = 6;

    public enum BorderPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    protected LineData data;
    protected final float density;
    // share of the x axis drawn so far (animateX)
    protected float phaseX = 1f;
    protected boolean drawYValues = true;
    protected int maxVisibleValueCount = 100;
    // x scale: the x axis spans this many widths of the content area
    protected float chartScaleX = 1f;
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the data area: left, top, right, bottom
    protected float contentLeft, contentTop, contentRight, contentBottom;

    private boolean startAtZero = true;
    private boolean drawBorder = true;
    private BorderPosition[] borderPositions = {BorderPosition.BOTTOM, BorderPosition.LEFT};
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawGridBackground = true;
    private boolean drawVerticalGrid = true;
    private boolean drawHorizontalGrid = true;
    private boolean drawLegend = true;
    private float dragOffset;
    private float lastTouchX;
    private final Legend legend = new Legend();
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private float yMin, yMax;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(density);
        labelPaint.setTextSize(10 * density);
        valuePaint.setTextSize(9 * density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(Color.rgb(220, 220, 220));
        gridPaint.setStrokeWidth(density / 2);
    }

    public void setData(LineData data) {
        this.data = data;
        dragOffset = 0;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * The least x scale set by setScaleMinima (at least 1).
     */
    public float getScaleMinimaX() {
        return chartScaleX;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    // Units are only drawn when the app sets one, which it does not.
    public void setDrawUnitsInChart(boolean enabled) {
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    public void setBorderPositions(BorderPosition[] positions) {
        borderPositions = positions;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * Width in dp.
     */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width * density);
    }

    public void setDescription(String desc) {
        description = desc;
    }

    // Tapping a value to highlight it is not rebuilt (the app turns it off).
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    // Zoom gestures are not rebuilt (the app turns them off); the chart keeps the scale of
    // setScaleMinima and can be dragged sideways.
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, where enabling it lets a double tap zoom the
     * chart in.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, where true scales both axes together under two
     * fingers and false lets each axis scale on its own.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    /**
     * The least x scale: 2 shows half the x axis at a time, the rest is reached by dragging. The y
     * scale stays 1.
     */
    public void setScaleMinima(float scaleXmin, float scaleYmin) {
        chartScaleX = Math.max(1f, scaleXmin);
        dragOffset = 0;
        invalidate();
    }

    /**
     * Values are written beside the points only while fewer than count * x scale of them exist.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    /**
     * Draws the x axis from left to right over the given time.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Size in dp.
     */
    public void setValueTextSize(float size) {
        valuePaint.setTextSize(size * density);
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
    }

    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /**
     * Screen x of an x index.
     */
    protected float xPos(int xIndex) {
        int count = data.getXVals().size();
        float step = count > 1 ? (contentRight - contentLeft) * chartScaleX / (count - 1) : 0;
        return contentLeft + xIndex * step - dragOffset;
    }

    /**
     * Screen y of a value.
     */
    protected float yPos(float val) {
        return contentBottom - (val - yMin) / (yMax - yMin) * (contentBottom - contentTop);
    }

    protected String formatValue(float val) {
        return new DecimalFormat("0.##").format(val);
    }

    /**
     * Draws the data inside the content area (clipped to it sideways).
     */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart writes its no-data text in
        // the view.
        if (data == null) {
            return;
        }
        computeYRange();
        float[] yValues = yLabelValues();
        DecimalFormat yFormat = yFormat(yValues);
        float yLabelWidth = 0;
        for (float v : yValues) {
            yLabelWidth = Math.max(yLabelWidth, labelPaint.measureText(yFormat.format(v)));
        }
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        boolean showLegend = drawLegend && legend.getPosition() != Legend.LegendPosition.NONE;
        contentLeft = yLabelWidth + 10 * density;
        contentTop = 15 * density;
        contentRight = getWidth() - 15 * density;
        contentBottom = getHeight() - textHeight - 10 * density - (showLegend ? textHeight + 10 * density : 0);
        if (contentRight <= contentLeft || contentBottom <= contentTop) {
            return;
        }
        dragOffset = Math.max(0, Math.min(dragOffset, maxDragOffset()));

        if (drawGridBackground) {
            Paint background = new Paint();
            background.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, background);
        }

        // y labels and the horizontal grid
        labelPaint.setColor(yLabels.getTextColor());
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : yValues) {
            float y = yPos(v);
            if (drawHorizontalGrid) {
                canvas.drawLine(contentLeft, y, contentRight, y, gridPaint);
            }
            canvas.drawText(yFormat.format(v), contentLeft - 5 * density, y - (metrics.ascent + metrics.descent) / 2, labelPaint);
        }

        // x labels and the vertical grid, skipping labels that would crowd each other
        List<String> xVals = data.getXVals();
        labelPaint.setColor(xLabels.getTextColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String label : xVals) {
            widest = Math.max(widest, labelPaint.measureText(label));
        }
        float space = widest + xLabels.getSpaceBetweenLabels() * labelPaint.measureText("h");
        float step = xVals.size() > 1 ? xPos(1) - xPos(0) : space;
        int every = Math.max(1, (int) Math.ceil(space / step));
        for (int i = 0; i < xVals.size(); i += every) {
            float x = xPos(i);
            if (x < contentLeft - 1 || x > contentRight + 1) {
                continue;
            }
            if (drawVerticalGrid) {
                canvas.drawLine(x, contentTop, x, contentBottom, gridPaint);
            }
            canvas.drawText(xVals.get(i), x, contentBottom + 5 * density - metrics.ascent, labelPaint);
        }

        if (drawBorder) {
            for (BorderPosition position : borderPositions) {
                switch (position) {
                    case LEFT:
                        canvas.drawLine(contentLeft, contentTop, contentLeft, contentBottom, borderPaint);
                        break;
                    case RIGHT:
                        canvas.drawLine(contentRight, contentTop, contentRight, contentBottom, borderPaint);
                        break;
                    case TOP:
                        canvas.drawLine(contentLeft, contentTop, contentRight, contentTop, borderPaint);
                        break;
                    case BOTTOM:
                        canvas.drawLine(contentLeft, contentBottom, contentRight, contentBottom, borderPaint);
                        break;
                }
            }
        }

        canvas.save();
        canvas.clipRect(contentLeft - 10 * density, 0, contentRight + 10 * density, contentBottom);
        drawData(canvas);
        canvas.restore();

        if (showLegend) {
            drawLegend(canvas, getHeight() - 10 * density - metrics.descent);
        }
        if (description != null && description.length() > 0) {
            labelPaint.setColor(Color.GRAY);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 10 * density, getHeight() - 10 * density - metrics.descent, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || chartScaleX <= 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = Math.max(0, Math.min(dragOffset + lastTouchX - event.getX(), maxDragOffset()));
                lastTouchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    private float maxDragOffset() {
        return (contentRight - contentLeft) * (chartScaleX - 1f);
    }

    private void computeYRange() {
        boolean any = false;
        float min = 0, max = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                if (!any) {
                    min = max = e.getVal();
                    any = true;
                } else {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (!any) {
            min = 0;
            max = 1;
        }
        if (startAtZero) {
            min = Math.min(0, min);
            max = Math.max(0, max);
        }
        if (max == min) {
            min -= 1;
            max += 1;
        }
        float pad = (max - min) * 0.1f;
        yMin = startAtZero && min >= 0 ? min : min - pad;
        yMax = max + pad;
    }

    // evenly spaced round values within the y range
    private float[] yLabelValues() {
        double raw = (yMax - yMin) / (Y_LABEL_COUNT - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normal = raw / magnitude;
        double interval = (normal > 5 ? 10 : normal > 2 ? 5 : normal > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(yMin / interval) * interval;
        int count = 0;
        for (double v = first; v <= yMax + interval * 1e-6; v += interval) {
            count++;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * interval);
        }
        return values;
    }

    private DecimalFormat yFormat(float[] values) {
        if (values.length < 2 || values[1] - values[0] >= 1) {
            return new DecimalFormat("0");
        }
        int digits = (int) Math.ceil(-Math.log10(values[1] - values[0]) - 1e-6);
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 0; i < digits; i++) {
            pattern.append('0');
        }
        return new DecimalFormat(pattern.toString());
    }

    private void drawLegend(Canvas canvas, float baseline) {
        Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
        float size = 8 * density;
        float x = contentLeft;
        labelPaint.setColor(legend.getTextColor());
        labelPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            form.setColor(set.getColor());
            float centerY = baseline - size / 2;
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, centerY, size / 2, form);
            } else {
                canvas.drawRect(x, centerY - size / 2, x + size, centerY + size / 2, form);
            }
            x += size + 4 * density;
            canvas.drawText(set.getLabel(), x, baseline, labelPaint);
            x += labelPaint.measureText(set.getLabel()) + 10 * density;
        }
    }
}
