// Stand-in for MPAndroidChart 1.x (not served by Maven Central): draws each set as a line through
// its points, with circles and the values written above them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int valueCount = 0;
        for (LineDataSet set : data.getDataSets()) {
            valueCount += set.getYVals().size();
        }
        boolean drawValues = drawYValues && valueCount < maxVisibleValueCount * chartScaleX;
        linePaint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int shown = (int) Math.ceil(entries.size() * phaseX);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            canvas.drawPath(path, linePaint);
            float radius = set.getCircleSize() * density;
            for (int i = 0; i < shown; i++) {
                Entry e = entries.get(i);
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                circlePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, circlePaint);
                circlePaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2, circlePaint);
                if (drawValues) {
                    canvas.drawText(formatValue(e.getVal()), x, y - radius - 4 * density, valuePaint);
                }
            }
        }
    }
}
