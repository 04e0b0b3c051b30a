/*
 * Draws the user's strength readings as a line chart from the cached checking reply. initChart
 * reads the entry stored under SUBMIT_CHECKING plus the phone number, sets the chart style and
 * horizontal scale, and calls getLineData to build labels and points. It runs when the view is
 * created and again each time the fragment is shown. list carries the parsed readings from
 * initChart to getLineData.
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

/**
 * 肌力
 */
public class PowerDataFragment extends Fragment {
	
    private View view; 
    LineChart lc_chart;
    /**
     * Replaced only when initChart finds a cached reply, so showing the page again with no entry
     * redraws whatever it held before.
     */
    List<Checkingget.StrengthBean> list = new ArrayList<>();
    private ACache mCache;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_data_power, container, false);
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
    	String url = Constant.SUBMIT_CHECKING;
		String tel = SharedPreferencesUtil.get(getActivity(), "tel");
		mCache = ACache.get(getActivity());
		// The cache key is SUBMIT_CHECKING followed by the phone number. When the entry is empty,
		// list stays empty.
		String str = mCache.getAsString(url+tel);
		if (!TextUtils.isEmpty(str)) {
			Gson gs = new Gson();
			Checkingget datal = gs.fromJson(str, Checkingget.class);
			list = datal.getStrength();
		}
    	lc_chart.setDrawUnitsInChart(false);
    	lc_chart.setStartAtZero(false);
    	lc_chart.setDrawYValues(true);
    	lc_chart.setDrawBorder(true);
    	lc_chart.setBorderPositions(new BarLineChartBase.BorderPosition[]{
        		BarLineChartBase.BorderPosition.BOTTOM,
    			BarLineChartBase.BorderPosition.LEFT
        });
    	lc_chart.setBorderColor(Color.rgb(229, 187, 201));
    	lc_chart.setBorderWidth(1);
        lc_chart.setDescription("");
        // disable value highlighting
        lc_chart.setHighlightEnabled(false);
        lc_chart.setTouchEnabled(true);
        // enable dragging
        lc_chart.setDragEnabled(true);
        // disable scaling
        lc_chart.setScaleEnabled(false);
        lc_chart.setDoubleTapToZoomEnabled(false); 
        lc_chart.setDrawGridBackground(false);
        lc_chart.setDrawVerticalGrid(true);
        lc_chart.setDrawHorizontalGrid(true);
        // 按数据量设置横向缩放最小值
        int screens = (int) Math.ceil(list.size()/8.0);
        float scaleMinx = screens*1;
        if (screens<21) {
        	lc_chart.setScaleMinima(scaleMinx, 0f);
        } else if (screens<38) {
        	lc_chart.setScaleMinima(50f, 0f);
        } else {
        	lc_chart.setScaleMinima(60f, 0f);
        }
        lc_chart.setPinchZoom(true);
        lc_chart.setBackgroundColor(Color.TRANSPARENT);
        // add data
        lc_chart.setDrawLegend(true);
        // Data is set inside getLineData, before animateX, so the animation plays over the new
        // points.
        getLineData();
        lc_chart.animateX(200);
        lc_chart.setValueTextSize(12f);
        lc_chart.setValueTextColor(getResources().getColor(R.color.GRAY));
        Legend l = lc_chart.getLegend();
        // modify the legend
        l.setForm(Legend.LegendForm.CIRCLE);
        // With position NONE and transparent text, the legend label is not visible.
        l.setPosition(Legend.LegendPosition.NONE);
        l.setTextColor(Color.TRANSPARENT);
        // customize X labels
        XLabels xl = lc_chart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setTextColor(getResources().getColor(R.color.C18A9C));
        xl.setSpaceBetweenLabels(1);
        YLabels yl = lc_chart.getYLabels();
        yl.setPosition(YLabels.YLabelPosition.LEFT);
        yl.setTextColor(getResources().getColor(R.color.C18A9C));
    }
	
	private void getLineData() {
		ArrayList<String> xVals = new ArrayList<String>();
		// Index 0 is a blank label, so reading i sits at x index i+1, matching the Entry x values
		// below.
		xVals.add("");
		// Fewer than 7 readings are padded with blank labels to 7 slots after the leading blank;
		// for example, 3 readings give one blank, three dates and four blanks, 8 labels in all.
		if (list.size()<7) {
			for(int i=0; i<7;i++) {
				if (i < list.size()) {
					xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
				} else {
					xVals.add("");
				}
			}
		} else {
			for(int i=0; i<list.size();i++) {
				xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
			}
		}
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for(int i=0; i<list.size();i++) {
			// Entry takes the value first and then the x index; i+1 skips the blank first label.
			yVals.add(new Entry(list.get(i).getValue(),i+1));
		}
		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "体重");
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
		lc_chart.invalidate();
	}

}
