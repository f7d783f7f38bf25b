// Stand-in for MPAndroidChart (v2 API as Rate/RateActivity.java calls it): not the original.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private List<BarEntry> entries;
    private String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private float barSpace = 0.15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    /** percent of each category's height left empty around the bar */
    public void setBarSpacePercent(float percent) {
        this.barSpace = percent / 100f;
    }

    /** one colour per entry, in entry order (repeating when shorter) */
    public void setColors(List<Integer> colors) {
        if (colors != null && colors.size() > 0) this.colors = colors;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getBarSpace() {
        return barSpace;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }
}
