// Stands in for MPAndroidChart's DataSet: entries, their min/max, colours and highlight settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Min and max are worked out once, from the list given to the constructor; MPAndroidChart
 * recalculates them through calcMinMax when entries change. A null list throws here, whereas
 * MPAndroidChart replaces it with an empty one.
 */
public abstract class DataSet<E extends Entry> implements IDataSet<E> {
    protected final List<E> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.BLUE);
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawValues = true, drawIcons = true, highlightEnabled = true, verticalHighlight = true, horizontalHighlight = true;
    private int highLightColor = Color.GRAY;
    private float highlightLineWidth = 0.5f;
    private float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;

    public DataSet(List<E> entries, String label) {
        this.entries = entries;
        this.label = label;
        for (E e : entries) {
            yMin = Math.min(yMin, low(e)); yMax = Math.max(yMax, high(e));
            xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
        }
    }

    protected float low(E e) { return e.getY(); }
    protected float high(E e) { return e.getY(); }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public E getEntryForIndex(int index) { return entries.get(index); }
    @Override public float getYMin() { return yMin; }
    @Override public float getYMax() { return yMax; }
    @Override public float getXMin() { return xMin; }
    @Override public float getXMax() { return xMax; }
    public String getLabel() { return label; }

    @Override public int getColor() { return colors.get(0); }
    @Override public int getColor(int index) { return colors.get(index % colors.size()); }
    public void setColor(int color) { colors = Collections.singletonList(color); }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = new ArrayList<>(colors); }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    @Override public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    @Override public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { highLightColor = color; }
    @Override public float getHighlightLineWidth() { return highlightLineWidth; }
    /**
     * Stores the width as given; MPAndroidChart converts it from dp to pixels.
     */
    public void setHighlightLineWidth(float width) { highlightLineWidth = width; }
    @Override public boolean isVerticalHighlightIndicatorEnabled() { return verticalHighlight; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { verticalHighlight = enabled; }
    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return horizontalHighlight; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { horizontalHighlight = enabled; }
}
