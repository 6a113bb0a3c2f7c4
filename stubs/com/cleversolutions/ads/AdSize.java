// Stand-in for com.cleversolutions.ads.AdSize (CAS ads SDK, not served): a banner size in dp.
package com.cleversolutions.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Full screen width; 50 dp high, 90 dp on screens at least 728 dp wide. */
    public static AdSize getAdaptiveBannerInScreen(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        int width = (int) (m.widthPixels / m.density);
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
