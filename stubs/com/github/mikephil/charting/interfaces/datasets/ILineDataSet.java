// Stands in for MPAndroidChart's ILineDataSet: a line data set's drawing settings.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
}
