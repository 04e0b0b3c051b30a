/*
 * Draws a line chart of the user's stored weight readings. initChart builds a key from
 * Constant.SUBMIT_CHECKING plus the phone number saved under "tel" and looks up a cached JSON
 * reply under it. It parses that reply with Gson into Checkingget, keeps its weight list in the
 * list field, and then styles the chart. getLineData turns that list into x labels and points and
 * hands them to the chart. Both steps run when the view is created and again each time the
 * fragment is shown after being hidden.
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

public class WeightDataFragment extends Fragment {

    private View view;
    LineChart lc_chart;
    private ACache mCache;
    /**
     * Points are plotted in the order this list holds them; nothing here sorts them by date.
     */
    List<Checkingget.WeightBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_data_weight, container, false);
        lc_chart = (LineChart) view.findViewById(R.id.chart);
        // initChart uses lc_chart right away, so the chart must be looked up before this call.
        initChart();
        return view;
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
        String url = Constant.SUBMIT_CHECKING;
        String tel = SharedPreferencesUtil.get(getActivity(), "tel");
        mCache = ACache.get(getActivity());
        // The key is the URL and the phone number joined with no separator, so each stored phone
        // number has its own cached reply.
        String cacheJson = mCache.getAsString(url + tel);
        // An empty or missing cache entry skips parsing and leaves list as it was, so the previous
        // readings (or an empty list on first load) are drawn again.
        if (!TextUtils.isEmpty(cacheJson)) {
            Gson gson = new Gson();
            Checkingget checking = gson.fromJson(cacheJson, Checkingget.class);
            // A cached object with no weight list gives an empty list.
            list = checking.getWeight();
        }
        lc_chart.setDrawUnitsInChart(false); // Y轴的数据单位
        // With false, the y axis is not forced down to 0 and spans the range of the weight values
        // instead.
        lc_chart.setStartAtZero(false); //从0开始
        lc_chart.setDrawYValues(true); // Y轴直接的值

        lc_chart.setDrawBorder(true); // 画图表框架(x轴y轴，不是外边框)
        lc_chart.setBorderPositions(new BarLineChartBase.BorderPosition[]{
                BarLineChartBase.BorderPosition.BOTTOM,
                BarLineChartBase.BorderPosition.LEFT});
        lc_chart.setBorderColor(Color.rgb(229, 187, 201)); // 图表框架颜色
        lc_chart.setBorderWidth(1);
        lc_chart.setDescription(""); // 数据描述

        lc_chart.setHighlightEnabled(false);// 是否可以点击

        /***触摸设置***/
        lc_chart.setTouchEnabled(true);
        lc_chart.setDragEnabled(true);// 是否可以拖拉图表
        lc_chart.setScaleEnabled(false);// 是否可以缩放
        lc_chart.setDoubleTapToZoomEnabled(false);

        lc_chart.setDrawGridBackground(false); // 是否显示表格颜色

        lc_chart.setDrawVerticalGrid(true);
        lc_chart.setDrawHorizontalGrid(true);


        //当X轴过长时允许拖动
        int screens = (int) (Math.ceil(list.size() / 8.0));
        float scaleMinx = 1 * screens;
        // Past 20 screens the minimum zoom is held at fixed levels: 170 readings give 22 screens
        // and a minimum of 50, and 297 readings or more give 38 screens or more and a minimum of
        // 60.
        if (screens < 21) {
            lc_chart.setScaleMinima(scaleMinx, 0);
        } else if (screens < 38) {
            lc_chart.setScaleMinima(50, 0);
        } else {
            lc_chart.setScaleMinima(60, 0);
        }
        lc_chart.setPinchZoom(true); // X，Y轴同时可以进行缩放
        lc_chart.setMaxVisibleValueCount(7);// 设置可以被显示值得限制

        // 0 is a fully transparent colour, so the layout behind the chart shows through.
        lc_chart.setBackgroundColor(0);// 设置背景

        lc_chart.setDrawLegend(true);// 是否显示图例
        // getLineData also calls invalidate, so the chart redraws with the new points before the
        // animation below starts.
        getLineData();// 加载数据

        // 动画时间数
        lc_chart.animateX(200);
        lc_chart.setValueTextSize(12f); // 显示的字体大小
        lc_chart.setValueTextColor(getResources().getColor(R.color.GRAY));
        Legend legend = lc_chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);//标志样式
        // The legend is switched on but positioned NONE and given text colour 0, which is
        // transparent.
        legend.setPosition(Legend.LegendPosition.NONE);
        legend.setTextColor(0);


        /**XY轴的设置***/
        XLabels xLabels = lc_chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setTextColor(this.getResources().getColor(R.color.C18A9C));
        xLabels.setSpaceBetweenLabels(1);
        YLabels yLabels = lc_chart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        yLabels.setTextColor(this.getResources().getColor(R.color.C18A9C));


    }


    /**
     * Builds the chart data from list: formatted dates become x labels, weight values become
     * points, and both go into a single dataset.
     */
    private void getLineData() {
        // x轴的标签，不足7个时用空白补齐
        ArrayList<String> xValues = new ArrayList<String>();
        // A blank first label shifts every date one slot to the right, matching the point x index
        // i + 1 below, so the first reading sits away from the y axis.
        xValues.add("");
        // With fewer than 7 readings, blanks pad the labels to 8 in total: 3 readings give "", d0,
        // d1, d2 and four blanks. 10 readings give 11 labels with no padding.
        if (list.size() < 7) {
            for (int i = 0; i < 7; i++) {
                if (i < list.size()) {
                    xValues.add(TimeUtil.stringToString(list.get(i).getDate()));
                } else {
                    xValues.add("");
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                xValues.add(TimeUtil.stringToString(list.get(i).getDate()));
            }
        }
        // y轴数据，为折线点的值
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            // Entry takes the value first and the x index second; i + 1 lines reading i up with
            // label i + 1.
            Entry e = new Entry(list.get(i).getValue(), i + 1);
            yValues.add(e);
        }

        /***折线1 设置***/
        LineDataSet lineDataSet = new LineDataSet(yValues, "体重"); // 折线名字
        lineDataSet.setColor(getResources().getColor(R.color.F15085)); // 折线颜色
        lineDataSet.setCircleColor(getResources().getColor(R.color.F15085));// 点集合的颜色
        lineDataSet.setLineWidth(2f);//线条宽度
        lineDataSet.setCircleSize(4f);//折线拐点的大小


        /* 一条填充 */
        lineDataSet.setFillAlpha(65); // 透明度
        lineDataSet.setFillColor(ColorTemplate.getHoloBlue());// 设置数据的底色
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));// 设置点击交点后显示高亮线的颜色

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
        lineDataSets.add(lineDataSet);

        LineData lineData = new LineData(xValues, lineDataSets);
        lc_chart.setData(lineData);
        lc_chart.invalidate(); //刷新
    }
}
