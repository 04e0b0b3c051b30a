/*
 * Lists diet plans one row per meal, showing each plan's carbohydrate, protein and fat energy.
 * getView scales a base energy figure by a factor read from shared preferences and splits it by
 * the plan's nutrient values. It then prints kilojoules or kilocalories depending on the public
 * mode field, which a caller sets before the list redraws.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.talriren.entity.DietPlan;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.R;

import java.util.List;

public class DietListAdapter extends BaseAdapter {

	private Context context;
	private List<DietPlan> data;
	/**
	 * 0 shows kilojoules and 1 kilocalories; any other value leaves the numbers a recycled row
	 * already had.
	 */
	public int mode=0;

	public DietListAdapter(Context context, List<DietPlan> data) {
		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflate.inflate(R.layout.item_diet_plan_style, null);

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.number =(TextView) view.findViewById(R.id.number);
			holder.number1 =(TextView) view.findViewById(R.id.number1);
			holder.number2 =(TextView) view.findViewById(R.id.number2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}
		final DietPlan diet= data.get(position);

		// Only the first three positions get a meal title (breakfast, lunch, dinner); later rows
		// keep whatever title the row already showed.
		if (position == 0) {
			holder.title.setText("早餐");
		} else if (position == 1) {

			holder.title.setText("午餐");
		} else if (position == 2) {
			holder.title.setText("晚餐");
		}
		// The stored value must parse as a decimal number, or parseDouble throws.
		String factor = SharedPreferencesUtil.get(context, Constant.RANDOM_TEL_DIET);
		double scale = (Double.parseDouble(factor)+1);
		// Example: a stored factor of 0.1 gives scale 1.1 and 1515.8 kcal; with getCarbohydrate
		// returning 0.5 that is 757.9, shown as 758 kcal or 3168 kJ.
		double calories = scale*1378;
		double carbohydrate = calories*diet.getCarbohydrate();
		double protein = calories*diet.getProtein();
		double fat = calories*diet.getFat();
		long carbohydrateKcal = Math.round(carbohydrate);
		long proteinKcal = Math.round(protein);
		long fatKcal =Math.round(fat);
		// Kilojoules come from the unrounded kilocalorie value times 4.18, so rounding happens
		// only once.
		long carbohydrateKj = Math.round(carbohydrate*4.18);
		long proteinKj = Math.round(protein*4.18);
		long fatKj = Math.round(fat*4.18);
		if (mode == 0) {
			holder.number.setText(carbohydrateKj+"千焦");
			holder.number1.setText(proteinKj+"千焦");
			holder.number2.setText(fatKj+"千焦");
		}else if (mode ==1) {
			holder.number.setText(carbohydrateKcal+"千卡");
			holder.number1.setText(proteinKcal+"千卡");
			holder.number2.setText(fatKcal+"千卡");
		}				
		
		return view;
	}

	static class ViewHolder {
		private TextView title;
		private TextView number,number1,number2;
	}
}
