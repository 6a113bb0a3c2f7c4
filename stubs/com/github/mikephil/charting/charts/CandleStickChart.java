// Stands in for MPAndroidChart's CandleStickChart: draws each candle as a high-low line and an open-close box.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;

public class CandleStickChart extends Chart<CandleData> {
    public CandleStickChart(Context context) { super(context); }
    public CandleStickChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override protected float xPad() { return 0.5f; }

    @Override
    protected void drawData(Canvas c) {
        float w = unit() * 0.4f;
        for (CandleDataSet s : chartData.getDataSets()) {
            for (int i = 0, n = shown(s); i < n; i++) {
                CandleEntry e = s.getEntryForIndex(i);
                boolean up = e.getClose() > e.getOpen(), down = e.getClose() < e.getOpen();
                int color = up ? s.getIncreasingColor() : down ? s.getDecreasingColor() : s.getNeutralColor();
                float x = px(e.getX());
                paint.setStyle(Paint.Style.STROKE);
                // Used as raw pixels, whereas the library converts the shadow width from dp when
                // it is set.
                paint.setStrokeWidth(s.getShadowWidth());
                paint.setColor(s.getShadowColorSameAsCandle() ? color : s.getColor());
                c.drawLine(x, py(e.getHigh()), x, py(e.getLow()), paint);
                if (!s.getShowCandleBar()) continue;
                paint.setColor(color);
                paint.setStyle(up ? s.getIncreasingPaintStyle() : down ? s.getDecreasingPaintStyle() : Paint.Style.STROKE);
                c.drawRect(x - w, py(Math.max(e.getOpen(), e.getClose())), x + w, py(Math.min(e.getOpen(), e.getClose())), paint);
            }
        }
    }
}
