/*
 * Checks the chart screen without starting the web service stub. The pie chart's data set is read
 * back entry by entry as "label=value" strings and compared in order. The play button is then
 * clicked, and the started intent is checked for its VIEW action and its fixed video address.
 */
package com.talvevex.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.talvevex.R;
import com.talvevex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chart screen. */
@RunWith(RobolectricTestRunner.class)
public class TestUploadTest {

    @Test
    public void chartHoldsThreeSlicesAndTheButtonPlaysTheVideo() {
        TestUpload screen = Robolectric.buildActivity(TestUpload.class).setup().get();
        List<String> slices = new ArrayList<>();
        // getData().getDataSet() returns the chart's single data set; its entries keep the order
        // in which the slices were added.
        for (PieEntry entry : ((PieChart) screen.findViewById(R.id.chart1)).getData().getDataSet().getEntries()) {
            slices.add(entry.getLabel() + "=" + entry.getValue());
        }
        // PieEntry values are floats, so they print as 21.0 rather than 21.
        assertEquals(Arrays.asList("Critical (C)=21.0", "Regular (R)=27.0", "Advanced (A)=30.0"), slices);

        screen.findViewById(R.id.btnPlayVideo).performClick();
        Intent play = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("https://www.radiantmediaplayer.com/media/bbb-360p.mp4"), play.getData());
    }
}
