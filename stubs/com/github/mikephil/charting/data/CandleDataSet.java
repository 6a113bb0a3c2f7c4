// Stands in for MPAndroidChart's CandleDataSet: candles and their colours; min/max come from lows and highs.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;
import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    private float shadowWidth = 3f;
    /**
     * Fixed colours by default; in the library these start unset and fall back to the data set's
     * colour.
     */
    private int increasingColor = Color.GREEN, decreasingColor = Color.RED, neutralColor = Color.BLUE;
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE, decreasingPaintStyle = Paint.Style.FILL;
    private boolean shadowColorSameAsCandle, showCandleBar = true;

    public CandleDataSet(List<CandleEntry> entries, String label) { super(entries, label); }

    @Override protected float low(CandleEntry e) { return e.getLow(); }
    @Override protected float high(CandleEntry e) { return e.getHigh(); }

    public float getShadowWidth() { return shadowWidth; }
    /**
     * Stored without dp conversion, unlike the library.
     */
    public void setShadowWidth(float width) { shadowWidth = width; }
    public int getIncreasingColor() { return increasingColor; }
    public void setIncreasingColor(int color) { increasingColor = color; }
    public int getDecreasingColor() { return decreasingColor; }
    public void setDecreasingColor(int color) { decreasingColor = color; }
    public int getNeutralColor() { return neutralColor; }
    public void setNeutralColor(int color) { neutralColor = color; }
    public Paint.Style getIncreasingPaintStyle() { return increasingPaintStyle; }
    public void setIncreasingPaintStyle(Paint.Style style) { increasingPaintStyle = style; }
    public Paint.Style getDecreasingPaintStyle() { return decreasingPaintStyle; }
    public void setDecreasingPaintStyle(Paint.Style style) { decreasingPaintStyle = style; }
    public boolean getShadowColorSameAsCandle() { return shadowColorSameAsCandle; }
    public void setShadowColorSameAsCandle(boolean same) { shadowColorSameAsCandle = same; }
    public boolean getShowCandleBar() { return showCandleBar; }
    public void setShowCandleBar(boolean show) { showCandleBar = show; }
}
