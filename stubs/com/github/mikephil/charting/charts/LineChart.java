// Stands in for MPAndroidChart's LineChart: draws each data set as a polyline, filled with its drawable if set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas c) {
        for (ILineDataSet s : chartData.getDataSets()) {
            int n = shown(s);
            if (n == 0) continue;
            // Only straight segments are drawn; the library also draws circles and value labels by
            // default.
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = s.getEntryForIndex(i);
                if (i == 0) line.moveTo(px(e.getX()), py(e.getY())); else line.lineTo(px(e.getX()), py(e.getY()));
            }
            Drawable fill = s.getFillDrawable();
            // Without a drawable nothing is filled; the library would use the fill colour.
            if (s.isDrawFilledEnabled() && fill != null) {
                Path area = new Path(line);
                area.lineTo(px(s.getEntryForIndex(n - 1).getX()), content.bottom);
                area.lineTo(px(s.getEntryForIndex(0).getX()), content.bottom);
                area.close();
                c.save();
                c.clipPath(area);
                fill.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                fill.draw(c);
                c.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.getColor());
            paint.setStrokeWidth(dp(s.getLineWidth()));
            c.drawPath(line, paint);
        }
    }
}
