// Stand-in for MPAndroidChart (v2 API as Rate/RateActivity.java calls it): not the original.
// The value axis; in a horizontal bar chart the LEFT axis runs along the top, the RIGHT one along the bottom.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }
}
