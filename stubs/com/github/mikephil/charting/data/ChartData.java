// Stands in for MPAndroidChart's ChartData: the data sets of a chart and their overall min/max.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.List;

public abstract class ChartData<S extends IDataSet<? extends Entry>> {
    protected final List<S> dataSets;

    /**
     * Kept as given, with no methods here to add or remove data sets later.
     */
    protected ChartData(List<S> dataSets) { this.dataSets = dataSets; }

    public List<S> getDataSets() { return dataSets; }
    public S getDataSetByIndex(int index) { return dataSets.get(index); }
    public int getDataSetCount() { return dataSets.size(); }

    public int getEntryCount() { int n = 0; for (S s : dataSets) n += s.getEntryCount(); return n; }
    public float getYMin() { float m = Float.MAX_VALUE; for (S s : dataSets) m = Math.min(m, s.getYMin()); return m; }
    public float getYMax() { float m = -Float.MAX_VALUE; for (S s : dataSets) m = Math.max(m, s.getYMax()); return m; }
    public float getXMin() { float m = Float.MAX_VALUE; for (S s : dataSets) m = Math.min(m, s.getXMin()); return m; }
    public float getXMax() { float m = -Float.MAX_VALUE; for (S s : dataSets) m = Math.max(m, s.getXMax()); return m; }
}
