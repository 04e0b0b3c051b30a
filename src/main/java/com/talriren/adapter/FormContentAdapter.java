/*
 * Shows the plans of one stage as rows, each with its start, name, completed count and total. A
 * plan's type picks the icon and whether the training section is visible, and its current flag
 * shows or hides the tab marker. FormTitleAdapter creates one of these for each stage's nested
 * list.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriren.entity.PlanForm;
import com.talriren.postpartum_woman.R;

import java.util.List;

public class FormContentAdapter extends BaseAdapter{

	
	private Context context;
	private List<PlanForm.Plans> plans;
	public FormContentAdapter(Context context,List<PlanForm.Plans> plans) {
		this.context=context;
		this.plans=plans;
		
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null){
			holder=new ViewHolder();
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied at inflation time.
			view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_form_content, null);
			holder.time=(TextView) view.findViewById(R.id.time);
			holder.describe=(TextView) view.findViewById(R.id.describe);
			holder.now=(TextView) view.findViewById(R.id.now);
			holder.all=(TextView) view.findViewById(R.id.all);
			holder.avater=(ImageView) view.findViewById(R.id.avater);
			holder.tab=(ImageView) view.findViewById(R.id.tab);
			holder.train=(LinearLayout) view.findViewById(R.id.train);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		final PlanForm.Plans p=plans.get(position);
		String type = p.getType();
		boolean is_cur=p.getIs_cur();
		// The tab marks the current plan only; a recycled row drops it.
		if(is_cur){
			holder.tab.setVisibility(View.VISIBLE);
		}else{
			holder.tab.setVisibility(View.GONE);
		}
		
		// Any type other than "diet", including "training", shows the training section and the
		// training icon.
		if(type.equals("diet")){
			holder.train.setVisibility(View.GONE);
			holder.avater.setImageResource(R.drawable.form_diet_plans);
		}else{
			holder.train.setVisibility(View.VISIBLE);
			holder.avater.setImageResource(R.drawable.form_tarin_plans);
		}
		// Concatenating with an empty string turns whatever each getter returns into text; a null
		// value shows as "null".
		holder.describe.setText(""+p.getName());
		holder.now.setText(""+p.getComplete());
		holder.all.setText(""+p.getTotal());
		holder.time.setText(""+p.getStart());
		return view;
	}
	static class ViewHolder{
		private TextView time;
		private TextView describe;
		private TextView now;
		private TextView all;
		private ImageView avater;
		private ImageView tab;
		private LinearLayout train;
	}
}
