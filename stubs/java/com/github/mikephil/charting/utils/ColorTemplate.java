// Stand-in for the chart renderer (com.github.mikephil.charting, not served): the colour set TestUpload uses.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336
    };

    private ColorTemplate() {
    }
}
