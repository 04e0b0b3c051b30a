/*
 * Draws a line chart of breath-hold values. They are read from a cached check-submission reply
 * keyed by URL plus phone number. initChart runs when the view is created and again each time the
 * fragment becomes visible. Each run reloads the list from cache, sets up borders, gestures, zoom,
 * legend and axes, and calls getLineData to build the labels and points. The chart is cleared when
 * the fragment is destroyed.
 */
package com.talriren.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvinor.util.SharedPreferencesUtil;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.google.gson.Gson;
import com.talriren.entity.Checkingget;
import com.talriren.model.ACache;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.R;
import com.talriren.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BreathDataFragment extends Fragment {
    private View view;
    private ACache mCache;
    LineChart lc_chart;
    /**
     * Starts empty and is replaced by the parsed list whenever cached data exists. If the parsed
     * reply has no hold-breath list, list becomes null and list.size() below throws.
     */
    List<Checkingget.HoldBreathBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_data_bearth, container, false);
        lc_chart = (LineChart) view.findViewById(R.id.chart);

        initChart();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lc_chart.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A page shown again draws the cached reply afresh: a new entry or a newer reply.
        if (!hidden) {
            initChart();
        }
    }

    private void initChart() {
        String url= Constant.SUBMIT_CHECKING;
        String tel = SharedPreferencesUtil.get(getActivity(), "tel");
        mCache = ACache.get(getActivity());
        String data=mCache.getAsString(url+tel);
        // With no cached data the list stays empty, and the chart is drawn with blank labels only.
        if (!TextUtils.isEmpty(data)){
            Gson gson = new Gson();
            Checkingget checkingget = gson.fromJson(data, Checkingget.class);
            list = checkingget.getHold_breath();
        }
        lc_chart.setDrawUnitsInChart(false);
        lc_chart.setStartAtZero(false);
        lc_chart.setDrawYValues(true);
        lc_chart.setDrawBorder(true);
        lc_chart.setBorderPositions(new BarLineChartBase.BorderPosition[]{
                BarLineChartBase.BorderPosition.BOTTOM, BarLineChartBase.BorderPosition.LEFT
        });
        lc_chart.setBorderColor(Color.rgb(229, 187, 201));
        lc_chart.setBorderWidth(1);
        lc_chart.setDescription("");
        lc_chart.setHighlightEnabled(false);
        // enable touch gestures
        lc_chart.setTouchEnabled(true);
        lc_chart.setDragEnabled(true);
        lc_chart.setScaleEnabled(false);
        lc_chart.setDoubleTapToZoomEnabled(false);
        lc_chart.setDrawGridBackground(false);
        lc_chart.setDrawVerticalGrid(true);
        lc_chart.setDrawHorizontalGrid(true);
        // One screen holds about eight points. For example, 20 entries give ceil(2.5) = 3, so the
        // x axis starts zoomed to 3.
        int screens = (int) Math.ceil(list.size() /8.0);
        float scaleMinx=screens*1;
        // Up to 160 entries use the computed screen count as the zoom. From 161 to 296 entries the
        // zoom is fixed at 50, and above that at 60. Y zoom is left at 0f.
        if (screens<21){
            lc_chart.setScaleMinima(scaleMinx, 0f);
        }else
        if (screens<38){
            lc_chart.setScaleMinima(50f, 0f);
        }else {
            lc_chart.setScaleMinima(60f, 0f);
        }
        lc_chart.setPinchZoom(true);
        lc_chart.setBackgroundColor(Color.TRANSPARENT);
        lc_chart.setDrawLegend(true);
        // The data is set here, before the value text size, colour, legend and axis styling that
        // follow are applied.
        getLineData();
        //动画
        lc_chart.animateX(200);
        lc_chart.setValueTextSize(12);
        lc_chart.setValueTextColor(getResources().getColor(R.color.GRAY));
        // get the legend
        Legend l = lc_chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        // Position NONE and transparent text keep the dataset label out of sight, even though the
        // legend is turned on above.
        l.setPosition(Legend.LegendPosition.NONE);
        l.setTextColor(Color.TRANSPARENT);
        //x轴
        XLabels xLabels = lc_chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setTextColor(getResources().getColor(R.color.C18A9C));
        xLabels.setSpaceBetweenLabels(1);
        //y轴
        YLabels yLabels = lc_chart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        yLabels.setTextColor(getResources().getColor(R.color.C18A9C));

    }

    private void getLineData() {
        ArrayList<String> xVals = new ArrayList<>();
        // A blank first label takes x index 0, which is why each entry below uses index i + 1.
        xVals.add("");
        // With fewer than 7 entries, blank labels pad the axis to 8 slots. For example, 3 entries
        // give a blank, three dates, then four blanks, with points at x 1 to 3. With 7 or more
        // entries there are size + 1 labels.
        if (list.size()<7){
            for (int i=0;i<7;i++){
                if (i<list.size()){
                    xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
                }else {
                    xVals.add("");
                }

            }
        }else {
            for (int i = 0; i < list.size(); i++) {
                xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
            }
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            // Entry takes the value first and the x index second, so point i sits under label i +
            // 1.
            yVals.add(new Entry(list.get(i).getValue(), i + 1));
        }

        LineDataSet set1;
            set1 = new LineDataSet(yVals,"屏息时间");
            set1.setColor(getResources().getColor(R.color.F15085));
            set1.setCircleColor(getResources().getColor(R.color.F15085));
            set1.setLineWidth(2f);
            set1.setCircleSize(4f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
        lc_chart.setData(data);
        // Asks the view to redraw with the new data.
        lc_chart.invalidate();
    }

}
