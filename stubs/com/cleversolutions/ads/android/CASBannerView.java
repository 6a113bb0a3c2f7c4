// Stand-in for com.cleversolutions.ads.android.CASBannerView (CAS ads SDK, not served): a plain view that
// "loads" at once when autoload is on and shows a solid placeholder with the word "Ad".
package com.cleversolutions.ads.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.MediationManager;

public class CASBannerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize size;
    private AdViewListener listener;
    private boolean autoload, ready, destroyed;

    /**
     * The manager is ignored in this stub.
     */
    public CASBannerView(Context context, MediationManager manager) {
        super(context);
        size = new AdSize(320, 50);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentDescription("Ad");
        setOnClickListener(v -> { if (ready && listener != null) listener.onAdViewClicked(this); });
    }

    public void setAutoloadEnabled(boolean enabled) {
        autoload = enabled;
        if (enabled && !ready) new Handler(Looper.getMainLooper()).post(this::load);
    }

    public void setSize(AdSize size) { this.size = size; requestLayout(); }

    public void setAdListener(AdViewListener listener) { this.listener = listener; }

    public boolean isAdReady() { return ready; }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }

    /**
     * Loading succeeds at once without any request, and a grey placeholder stands where the SDK
     * would show a real ad.
     */
    private void load() {
        if (destroyed || ready || !autoload) return;
        ready = true;
        invalidate();
        if (listener != null) listener.onAdViewLoaded(this);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.getWidth() * d), widthSpec), resolveSize((int) (size.getHeight() * d), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready) return;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
    }
}
