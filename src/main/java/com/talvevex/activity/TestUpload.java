/*
 * Shows a pie chart built from three fixed values and provides a handler that plays a sample
 * video. onCreate configures the chart, wraps the three entries in one data set, attaches it and
 * animates it; onClick works on its own and only opens GiraffePlayer.
 */
package com.talvevex.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.talvevex.R;

import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;

public class TestUpload extends AppCompatActivity {
    private PieChart chart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_upload);

        chart = findViewById(R.id.chart1);
        // With percent values on, each slice shows its share of the total. 21, 27 and 30 sum to
        // 78, giving about 26.9%, 34.6% and 38.5%.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        // Extra offsets add room around the pie: 5 on the left, 10 on top, 5 on the right and 5 at
        // the bottom.
        chart.setExtraOffsets(5, 10, 5, 5);


        List<PieEntry> pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry(21, "Critical (C)"));
        pieEntries.add(new PieEntry(27, "Regular (R)"));
        pieEntries.add(new PieEntry(30, "Advanced (A)"));
        PieDataSet dataSet = new PieDataSet(pieEntries,"Number Of Employees");

        ArrayList<String> xValues = new ArrayList<>();
        xValues.add("2008");
        xValues.add("2009");
        xValues.add("2010");
        xValues.add("2011");
        xValues.add("2012");
        xValues.add("2013");
        xValues.add("2014");
        xValues.add("2015");
        xValues.add("2016");
        xValues.add("2017");

        PieData data = new PieData(dataSet);

        chart.setData(data);

        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        // Both animation axes run for 5000 milliseconds, so the chart takes five seconds to draw
        // in.
        chart.animateXY(5000, 5000);

    }

    /**
     * Opens the video in GiraffePlayer with a title, the top bar shown and portrait orientation
     * kept in full screen.
     */
    public void onClick(View v) {
        GiraffePlayer.play(this, new VideoInfo("https://www.radiantmediaplayer.com/media/bbb-360p.mp4").setTitle("test video")
                .setAspectRatio(0)
                .setShowTopBar(true)
                .setPortraitWhenFullScreen(true));
    }
}
