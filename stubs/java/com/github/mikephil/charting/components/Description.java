// Stand-in for the chart renderer (com.github.mikephil.charting, not served): the chart's description label.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
        // Nothing is drawn, so there is no label to show or hide.
    }
}
