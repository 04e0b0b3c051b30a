/*
 * Draws the stored heart-rate history as a scrollable line chart. The data comes from a cached
 * server reply, keyed by the submit-checking URL plus the saved phone number, which is parsed with
 * Gson into a Checkingget. initChart runs when the view is created and again whenever the fragment
 * is shown. Each run reloads the list, resets the chart options and then calls getLineData, which
 * builds labels and points from the shared list field. onDestroy clears the chart.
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

public class HeartDataFragment extends Fragment{

	private View view;
	LineChart lc_chart;
	private ACache mCache;
	/**
	 * Shared by initChart and getLineData. It is replaced only when the cache holds a non-empty
	 * string, so with no cached reply the previous list (empty at first) is drawn again.
	 */
	List<Checkingget.HeartRateBean> list = new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_data_heart, container, false);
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
		// The key joins the URL and the phone number, so each phone number reads its own cached
		// reply.
		String json = mCache.getAsString(url+tel);
		if(!TextUtils.isEmpty(json)){
			Gson gs = new Gson();
			Checkingget checking = gs.fromJson(json, Checkingget.class);
			 list = checking.getHeart_rate();	
		}
	
		lc_chart.setDrawUnitsInChart(false);
		lc_chart.setStartAtZero(false);
		lc_chart.setDrawYValues(true);
		lc_chart.setDrawBorder(true);
		lc_chart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM,
				BarLineChartBase.BorderPosition.LEFT });
		lc_chart.setBorderColor(Color.rgb(229, 187, 201));
		lc_chart.setBorderWidth(1);
		// no description text
		lc_chart.setDescription("");
		lc_chart.setHighlightEnabled(false);
		lc_chart.setTouchEnabled(true);
		lc_chart.setDragEnabled(true);
		lc_chart.setScaleEnabled(false);
		lc_chart.setDoubleTapToZoomEnabled(false);
		lc_chart.setDrawGridBackground(false);
		lc_chart.setDrawVerticalGrid(true);
		lc_chart.setDrawHorizontalGrid(true);
		// 缩放到什么程度, 默认可以缩放到每一值能看到需要缩放的距离
		int screens = (int) Math.ceil(list.size() / 8.0);
		// The number of screens the data spans is found by assuming about eight points per screen
		// width. For example, 20 entries give ceil(2.5) = 3, and an empty list gives 0.
		float scaleMinx = screens * 1f;
		// Up to 20 screens (160 entries) the minimum x scale equals the screen count. From 21 to
		// 37 screens it is fixed at 50, and from 38 upward at 60, which caps how wide the chart
		// stretches.
		if (screens < 21) {
			lc_chart.setScaleMinima(scaleMinx, 0);
		} else if (screens < 38) {
			lc_chart.setScaleMinima(50f, 0);
		} else {
			lc_chart.setScaleMinima(60f, 0);
		}

		lc_chart.setPinchZoom(true);
		// The value 0 is a fully transparent ARGB colour, so the layout behind the chart shows
		// through.
		lc_chart.setBackgroundColor(0);
		lc_chart.setDrawLegend(true);

		// Data is attached only after the chart options above are set, and the animation and value
		// text styling follow it.
		getLineData();
		lc_chart.animateX(200);
		lc_chart.setValueTextSize(12f);
		lc_chart.setValueTextColor(getResources().getColor(R.color.GRAY));
		Legend l = lc_chart.getLegend();
		l.setForm(Legend.LegendForm.CIRCLE);
		// With position NONE and a transparent text colour, the legend is configured but not
		// visibly drawn.
		l.setPosition(Legend.LegendPosition.NONE);
		l.setTextColor(0);

		XLabels xl = lc_chart.getXLabels();
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setTextColor(getResources().getColor(R.color.C18A9C));
		xl.setSpaceBetweenLabels(1);
		YLabels yl = lc_chart.getYLabels();
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		yl.setTextColor(getResources().getColor(R.color.C18A9C));

	}

	/**
	 * Builds the x labels and the points. Label 0 is always blank, and the dates start at label 1.
	 */
	private void getLineData() {
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("");
		// Short histories are padded with blanks to seven date slots, so the axis keeps a fixed
		// width. For example, 3 entries give "", d1, d2, d3, "", "", "", "", which is 8 labels in
		// all. With 7 or more entries there are size + 1 labels.
		if (list.size() < 7) {
			for (int i = 0; i < 7; i++) {
				if(i < list.size()){
					xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
				}else{
					xVals.add("");
				}
				
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				xVals.add(TimeUtil.stringToString(list.get(i).getDate()));
			}
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			// The x index is i + 1 so that each point sits under its own date, leaving the blank
			// first label as a left margin.
			yVals.add(new Entry(list.get(i).getValue(), i + 1));
		}

		LineDataSet set1;

		// create a dataset and give it a type
		set1 = new LineDataSet(yVals, "体重");

		set1.setColor(getResources().getColor(R.color.F15085)); // 线条颜色
		set1.setCircleColor(getResources().getColor(R.color.F15085)); // 点的颜色
		set1.setLineWidth(2f);
		set1.setCircleSize(4f);
		set1.setFillAlpha(65);
		set1.setFillColor(ColorTemplate.getHoloBlue());
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		lc_chart.setData(data);

		// 刷新图表
		lc_chart.invalidate();
	}

}
