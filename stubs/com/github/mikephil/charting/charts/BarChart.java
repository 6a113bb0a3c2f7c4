// Stands in for MPAndroidChart's BarChart: draws each entry as a bar from zero, coloured by its data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override protected float xPad() { return 0.5f; }
    @Override protected float yLo() { return Math.min(0f, chartData.getYMin()); }
    @Override protected float yHi() { return Math.max(0f, chartData.getYMax()); }

    @Override
    protected void drawData(Canvas c) {
        // Half of 0.85 x units, the library's default bar width; this stub offers no setting to
        // change it.
        float w = unit() * 0.425f;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet s : chartData.getDataSets()) {
            for (int i = 0, n = shown(s); i < n; i++) {
                BarEntry e = s.getEntryForIndex(i);
                paint.setColor(s.getColor(i));
                c.drawRect(px(e.getX()) - w, py(Math.max(e.getY(), 0f)), px(e.getX()) + w, py(Math.min(e.getY(), 0f)), paint);
            }
        }
    }
}
