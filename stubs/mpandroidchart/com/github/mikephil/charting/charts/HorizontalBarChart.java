// Stand-in for MPAndroidChart (v2 API as Rate/RateActivity.java calls it): not the original.
// A View drawing one horizontal bar per entry (category 0 at the bottom, length = value / largest value),
// with category labels at the left, values beside the bars, and reporting a tapped bar to its listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain View in this stub, unlike MPAndroidChart, whose chart classes are ViewGroups; it draws
 * everything itself from the settings below.
 */
public class HorizontalBarChart extends View {

    private BarData data;
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Legend legend = new Legend();
    private String description = "";
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private boolean pinchZoom = false;
    private int maxVisibleValueCount = 100;
    private float phaseY = 1f;
    private float maxVal = 1f;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; invalidate(); }

    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; invalidate(); }

    public void setDescription(String desc) { description = desc == null ? "" : desc; invalidate(); }

    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; invalidate(); }

    /**
     * Only stored: this stub has no zoom or drag, unlike the library, where this enables pinch
     * zooming.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** bars grow from zero to their value in durationMillis */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** the bar of e on screen, at full length */
    public RectF getBarBounds(BarEntry e) {
        if (data == null) return new RectF();
        calcContent();
        return barRect(dataSetIndexOf(e), e, 1f);
    }

    /** the point at the end of e's bar, at the middle of its category */
    public PointF getPosition(Entry e, YAxis.AxisDependency axis) {
        // The axis argument is ignored in this stub, unlike the library, which maps the value
        // through that axis's scale; both sides share one scale here.
        if (data == null) return new PointF();
        calcContent();
        float slot = content.height() / Math.max(1, data.getXVals().size());
        return new PointF(content.left + content.width() * e.getVal() / maxVal, content.bottom - (e.getXIndex() + 0.5f) * slot);
    }

    /**
     * Lifting a finger inside a bar's row selects that bar, and lifting anywhere else clears the
     * selection. This stub has none of the library's drag, zoom or fling gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            calcContent();
            Entry hit = null;
            Highlight h = null;
            for (int d = 0; d < data.getDataSetCount() && hit == null; d++) {
                IBarDataSet set = data.getDataSetByIndex(d);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    RectF bar = barRect(d, e, 1f);
                    if (event.getY() >= bar.top && event.getY() <= bar.bottom && event.getX() >= content.left && event.getX() <= content.right) {
                        hit = e;
                        h = new Highlight(e.getXIndex(), d);
                        break;
                    }
                }
            }
            highlight = h;
            invalidate();
            if (listener != null) {
                if (h != null) listener.onValueSelected(hit, h.getDataSetIndex(), h);
                else listener.onNothingSelected();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        calcContent();
        List<String> xVals = data.getXVals();
        float slot = content.height() / Math.max(1, xVals.size());

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        if (xAxis.isEnabled()) {
            textPaint(xAxis.getTypeface(), xAxis.getTextColor(), dp(10), Paint.Align.RIGHT);
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), content.left - dp(5), baseline(content.bottom - (i + 0.5f) * slot), paint);
            }
            paint.setColor(Color.GRAY);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
                for (int i = 0; i < xVals.size(); i++) {
                    float y = content.bottom - (i + 0.5f) * slot;
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setStrokeWidth(dp(1));
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled()) drawValueAxis(canvas, axisLeft, content.top - paint.descent());
        if (axisRight.isEnabled()) drawValueAxis(canvas, axisRight, content.bottom - paint.ascent());

        boolean drawValues = valuesDrawn();
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF bar = barRect(d, e, phaseY);
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(Color.argb(60, 200, 200, 200));
                    canvas.drawRect(content.left, bar.top, content.right, bar.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                if (highlight != null && highlight.getDataSetIndex() == d && highlight.getXIndex() == e.getXIndex()) {
                    paint.setColor(Color.argb(80, 0, 0, 0));
                    canvas.drawRect(bar, paint);
                }
                if (drawValues) {
                    textPaint(data.getValueTypeface(), xAxis.getTextColor(), dp(data.getValueTextSize()), drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = drawValueAboveBar ? bar.right + dp(5) : bar.right - dp(5);
                    canvas.drawText(format(e.getVal()), x, baseline(bar.centerY()), paint);
                }
            }
        }

        float bottom = content.bottom + (axisRight.isEnabled() ? lineHeight() : 0);
        if (legend.isEnabled()) {
            textPaint(legend.getTypeface(), legend.getTextColor(), dp(10), Paint.Align.LEFT);
            float form = dp(legend.getFormSize());
            float center = bottom + dp(5) + Math.max(lineHeight(), form) / 2;
            float x = getPaddingLeft();
            for (int d = 0; d < data.getDataSetCount(); d++) {
                IBarDataSet set = data.getDataSetByIndex(d);
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, center - form / 2, x + form, center + form / 2, paint);
                x += form + dp(3);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, baseline(center), paint);
                x += paint.measureText(set.getLabel()) + dp(legend.getXEntrySpace());
            }
        }
        if (description.length() > 0) {
            textPaint(null, Color.BLACK, dp(10), Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - paint.descent(), paint);
        }
    }

    /**
     * Only two labels are drawn, 0 and the largest value, unlike the library, which spreads
     * several labels along the axis.
     */
    private void drawValueAxis(Canvas canvas, YAxis axis, float baseline) {
        textPaint(axis.getTypeface(), axis.getTextColor(), dp(10), Paint.Align.LEFT);
        canvas.drawText("0", content.left, baseline, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format(maxVal), content.right, baseline, paint);
    }

    /** content = the area of the bars, inside the padding and the room the labels need */
    private void calcContent() {
        maxVal = 0f;
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) maxVal = Math.max(maxVal, set.getEntryForIndex(i).getVal());
        }
        if (maxVal <= 0f) maxVal = 1f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        textPaint(xAxis.getTypeface(), xAxis.getTextColor(), dp(10), Paint.Align.LEFT);
        if (xAxis.isEnabled()) {
            float w = 0f;
            for (String s : data.getXVals()) w = Math.max(w, paint.measureText(s));
            left += w + dp(5);
        }
        if (axisLeft.isEnabled()) top += lineHeight();
        if (axisRight.isEnabled()) bottom -= lineHeight();
        if (legend.isEnabled()) bottom -= Math.max(lineHeight(), dp(legend.getFormSize())) + dp(5);
        if (description.length() > 0) bottom -= lineHeight();
        if (valuesDrawn() && drawValueAboveBar) {
            textPaint(data.getValueTypeface(), Color.BLACK, dp(data.getValueTextSize()), Paint.Align.LEFT);
            right -= paint.measureText(format(maxVal)) + dp(5);
        }
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private RectF barRect(int dataSetIndex, BarEntry e, float phase) {
        IBarDataSet set = data.getDataSetByIndex(dataSetIndex);
        float slot = content.height() / Math.max(1, data.getXVals().size());
        float space = slot * set.getBarSpace();
        float barHeight = (slot - space) / data.getDataSetCount();
        float top = content.bottom - (e.getXIndex() + 1) * slot + space / 2 + dataSetIndex * barHeight;
        return new RectF(content.left, top, content.left + content.width() * e.getVal() / maxVal * phase, top + barHeight);
    }

    private int dataSetIndexOf(Entry e) {
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i) == e) return d;
        }
        return 0;
    }

    /** values are written only while there are no more entries than setMaxVisibleValueCount */
    private boolean valuesDrawn() {
        int count = 0;
        for (int d = 0; d < data.getDataSetCount(); d++) count += data.getDataSetByIndex(d).getEntryCount();
        return count <= maxVisibleValueCount;
    }

    private void textPaint(Typeface typeface, int color, float size, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
    }

    private float baseline(float centerY) {
        return centerY - (paint.ascent() + paint.descent()) / 2;
    }

    private float lineHeight() {
        return paint.getFontSpacing();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private String format(float val) {
        return val == Math.round(val) ? String.valueOf(Math.round(val)) : String.valueOf(val);
    }
}
