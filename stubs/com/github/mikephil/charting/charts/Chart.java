// Stands in for MPAndroidChart's chart base view: holds the data, axes, legend, description, listener and
// touch settings the app gives it, draws axes, grid and highlight simply, and selects the nearest entry on touch.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T chartData;
    protected Highlight highlighted;
    protected float phaseX = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT), axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis xAxis = new XAxis();
    /**
     * Only held: onDraw never draws the legend, which the library draws by default.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;
    private String noDataText = "No chart data available.";
    /**
     * Pinch, double-tap, scale, border and grid-background flags are stored but never used here;
     * the library acts on them.
     */
    private boolean touchEnabled = true, highlightPerTap = true, highlightPerDrag = true, scaleXEnabled = true,
            scaleYEnabled = true, pinchZoom, doubleTapToZoom = true, drawBorders, drawGridBackground;
    private float minOffset = 15f, extraTop, extraBottom, zoomX = 1f, zoomY = 1f;

    public Chart(Context context) { this(context, null); }
    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); Utils.init(context); }

    public T getData() { return chartData; }
    public void setData(T data) { chartData = data; highlighted = null; invalidate(); }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return highlightPerTap; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDrag; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }
    public boolean isScaleXEnabled() { return scaleXEnabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setMinOffset(float dp) { minOffset = dp; }
    public void setExtraTopOffset(float dp) { extraTop = dp; }
    public void setExtraBottomOffset(float dp) { extraBottom = dp; }

    /** Zooms by the given factors relative to the current zoom, never below the whole range. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // The pivot x and y are ignored; zoom always grows from the content's left and bottom
        // edges, while the library zooms around that point.
        zoomX = Math.max(1f, zoomX * scaleX);
        zoomY = Math.max(1f, zoomY * scaleY);
        invalidate();
    }

    /** Reveals the entries from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        a.addUpdateListener(v -> { phaseX = (float) v.getAnimatedValue(); invalidate(); });
        a.start();
    }

    /** Selects the entry of the highlight's data set nearest its x (null clears) and tells the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        IDataSet<? extends Entry> set = h == null || chartData == null ? null : chartData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = set != null && set.isHighlightEnabled() ? nearest(set, h.getX()) : null;
        highlighted = e == null ? null : h;
        if (e != null) { calcContent(); h.setDraw(px(e.getX()), py(e.getY())); }
        invalidate();
        if (callListener && listener != null) {
            if (e == null) listener.onNothingSelected(); else listener.onValueSelected(e, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || chartData == null || chartData.getEntryCount() == 0) return false;
        int a = ev.getActionMasked();
        // Touch only highlights; this stub neither drags, pans nor pinch-zooms, unlike the
        // library.
        if (a == MotionEvent.ACTION_DOWN && highlightPerTap || a == MotionEvent.ACTION_MOVE && highlightPerDrag) {
            calcContent();
            float lo = chartData.getXMin() - xPad(), x = lo + (ev.getX() - content.left) / (content.width() * zoomX) * (chartData.getXMax() + xPad() - lo);
            // Only the first data set is searched, while the library looks through all of them.
            Entry e = nearest(chartData.getDataSetByIndex(0), x);
            highlightValue(e == null ? null : new Highlight(e.getX(), e.getY(), 0), true);
        }
        return true;
    }

    protected static Entry nearest(IDataSet<? extends Entry> set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    protected static float dp(float v) { return Utils.convertDpToPixel(v); }

    /** Entries shown while animating. */
    protected int shown(IDataSet<?> set) { return (int) Math.ceil(set.getEntryCount() * phaseX); }

    /** Room left of the first and right of the last x value, in x units. */
    protected float xPad() { return 0f; }
    protected float yLo() { return chartData.getYMin(); }
    protected float yHi() { return chartData.getYMax(); }
    protected float unit() { return content.width() * zoomX / (chartData.getXMax() - chartData.getXMin() + 2 * xPad()); }

    protected float px(float x) {
        float lo = chartData.getXMin() - xPad(), span = chartData.getXMax() + xPad() - lo;
        return content.left + (span == 0 ? 0.5f : (x - lo) / span) * content.width() * zoomX;
    }

    protected float py(float y) {
        float lo = yLo(), span = yHi() - lo;
        return content.bottom - (span == 0 ? 0.5f : (y - lo) / span) * content.height() * zoomY;
    }

    private void calcContent() {
        float o = dp(minOffset), xl = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize() + 4) : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(getPaddingLeft() + o, getPaddingTop() + o + dp(extraTop) + (bottom ? 0 : xl),
                getWidth() - getPaddingRight() - o, getHeight() - getPaddingBottom() - o - dp(extraBottom) - (bottom ? xl : 0));
    }

    protected abstract void drawData(Canvas c);

    @Override
    protected void onDraw(Canvas c) {
        if (chartData == null || chartData.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(12));
            c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calcContent();
        drawAxis(c, axisLeft, true);
        drawAxis(c, axisRight, true);
        drawAxis(c, xAxis, false);
        drawData(c);
        if (highlighted != null) {
            IDataSet<? extends Entry> s = chartData.getDataSetByIndex(highlighted.getDataSetIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.getHighLightColor());
            paint.setStrokeWidth(dp(s.getHighlightLineWidth()));
            if (s.isVerticalHighlightIndicatorEnabled()) c.drawLine(highlighted.getXPx(), content.top, highlighted.getXPx(), content.bottom, paint);
            if (s.isHorizontalHighlightIndicatorEnabled()) c.drawLine(content.left, highlighted.getYPx(), content.right, highlighted.getYPx(), paint);
        }
        if (description.isEnabled() && !description.getText().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(description.getText(), content.right, content.bottom - dp(description.getXOffset()), paint);
        }
    }

    /** Grid lines and labels at labelCount evenly spaced values (rounded to the granularity if enabled). */
    private void drawAxis(Canvas c, AxisBase ax, boolean vertical) {
        if (!ax.isEnabled()) return;
        int n = Math.max(ax.getLabelCount(), 2);
        float lo = vertical ? yLo() : chartData.getXMin(), hi = vertical ? yHi() : chartData.getXMax();
        boolean top = !vertical && xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        paint.setTextSize(dp(ax.getTextSize()));
        paint.setTextAlign(vertical ? Paint.Align.LEFT : Paint.Align.CENTER);
        paint.setStrokeWidth(dp(ax.getGridLineWidth()));
        paint.setColor(ax.getGridColor());
        if (ax.isDrawAxisLineEnabled()) {
            // Both y axes are drawn on the left edge with labels inside the plot, whatever their
            // side or label position; the library puts the right axis on the right.
            if (vertical) c.drawLine(content.left, content.top, content.left, content.bottom, paint);
            else c.drawLine(content.left, top ? content.top : content.bottom, content.right, top ? content.top : content.bottom, paint);
        }
        for (int i = 0; i < n; i++) {
            // Labels are evenly spaced between the data's min and max, e.g. 0..10 with 6 labels
            // gives 0, 2, 4, 6, 8, 10, rather than the library's rounded axis values.
            float v = lo + (hi - lo) * i / (n - 1);
            if (ax.isGranularityEnabled()) v = Math.round(v / ax.getGranularity()) * ax.getGranularity();
            float p = vertical ? py(v) : px(v);
            paint.setColor(ax.getGridColor());
            if (ax.isDrawGridLinesEnabled()) {
                if (vertical) c.drawLine(content.left, p, content.right, p, paint);
                else c.drawLine(p, content.top, p, content.bottom, paint);
            }
            if (!ax.isDrawLabelsEnabled()) continue;
            paint.setColor(ax.getTextColor());
            String s = ax.getValueFormatter().getAxisLabel(v, ax);
            if (vertical) c.drawText(s, content.left + dp(ax.getXOffset()), p - dp(2), paint);
            else c.drawText(s, p, top ? content.top - dp(4) : content.bottom + dp(ax.getTextSize() + 2), paint);
        }
    }
}
