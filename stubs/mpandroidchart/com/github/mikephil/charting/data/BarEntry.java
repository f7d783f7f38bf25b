// Stand-in for MPAndroidChart (v2 API as Rate/RateActivity.java calls it): not the original.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
