// Stands in for MPAndroidChart's Utils: keeps the display metrics for dp-to-pixel conversion.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Utils {
    private static DisplayMetrics metrics;

    public static void init(Context context) { metrics = context.getResources().getDisplayMetrics(); }

    public static float convertDpToPixel(float dp) { return dp * metrics.density; }
}
