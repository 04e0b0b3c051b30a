/*
 * Lists plan stages as expandable rows. Each row shows the stage number, dates, a status image and
 * a check-up message, and holds a nested list of the stage's plans fed by a new
 * FormContentAdapter. At most one stage is expanded at a time, tracked in currentItem. Tapping a
 * row's button changes that index, and notifyDataSetChanged rebinds every row. Tapping a plan in
 * the nested list stores it in ModelSingle and opens ItemFormListActivity.
 */
package com.talriren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.PlanForm;
import com.talriren.model.ModelSingle;
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.ItemFormListActivity;
import com.talriren.postpartum_woman.R;

import java.util.List;

public class FormTitleAdapter extends BaseAdapter {

	private Context context;
	private List<PlanForm> form;
	private FormContentAdapter formContentAdapter;
	/**
	 * Index of the expanded stage, or -1 when all are collapsed; only the button listener changes
	 * it.
	 */
	private int currentItem = -1;
	private Boolean mode = false;

	public FormTitleAdapter(Context context, List<PlanForm> form) {
		this.context = context;
		this.form = form;

	}

	@Override
	public int getCount() {
		return form.size();
	}

	@Override
	public Object getItem(int position) {
		return form.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflate.inflate(R.layout.item_diet_form_title, null);

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.lists = (ListView) view.findViewById(R.id.actions_list);
			holder.text = (TextView) view.findViewById(R.id.actions_text);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.state = (TextView) view.findViewById(R.id.state);
			holder.time_end = (TextView) view.findViewById(R.id.time_end);
			holder.pos = (TextView) view.findViewById(R.id.position);
			holder.background = (ImageView) view.findViewById(R.id.background);
			holder.describe_style = (TextView) view.findViewById(R.id.describe_style);
			holder.model_item1 = (LinearLayout) view.findViewById(R.id.model_item1);
			holder.model_item2 = (LinearLayout) view.findViewById(R.id.model_item2);
			holder.btn_layout = (LinearLayout) view.findViewById(R.id.btn_layout);
			holder.layout_linear_list = (View) view.findViewById(R.id.layout_linear_list);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final PlanForm plan = form.get(position);
		String status = plan.getStatus();//获取状态信息
		String item_state = "not_ready";
		// Any exception while reading the check-up status, such as a plan without an examination,
		// leaves "not_ready".
		try {
			item_state = plan.getExamination().getStatus();
			//获取体检的状态
		} catch (Exception e) {
			item_state = "not_ready";
		}
		//获取每一阶段的position
		int seat = position + 1;
		// Positions count from zero, so position 0 shows as stage 1.
		holder.pos.setText("第" + seat + "阶段");
		//根据不同的状态选择不同的模式
		if (status.equals("prepared")) {
			holder.background.setImageResource(R.drawable.nostart);
		} else if (status.equals("current")) {
			holder.background.setImageResource(R.drawable.playing);
		} else {
			// Any status besides "prepared" and "current", such as "finished", gets the done
			// image.
			holder.background.setImageResource(R.drawable.done);
		}
		//体检模式的点击事件，弹出提示框
		holder.model_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}

			private void showDialog() {
				RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.dialog_alert9, null);
				final Dialog dialog = new AlertDialog.Builder(context).create();
				dialog.setCancelable(false);
				// show() runs before setContentView so the custom layout replaces the content the
				// dialog installs while showing. Back presses and outside taps don't close it; the
				// OK button does.
				dialog.show();
				dialog.getWindow().setContentView(view);
				TextView btnOK = (TextView) view.findViewById(R.id.dialog_ok);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		//根据体检状态显示不同的说明
		if (item_state.equals("report")) {
			holder.describe_style.setText("光合体检：您已收到体检报告");
		} else if (item_state.equals("complete")) {
			holder.describe_style.setText("光合体检：体检已完成，正在生成报告");
		} else if (item_state.equals("ready")) {
			holder.describe_style.setText("光合体检：您已成功预约体检安排");
		} else if (item_state.equals("not_ready")) {
			holder.describe_style.setText("光合体检：您尚未预约本阶段体检");
		}
		//根据不同的状态显示不同的内容
		if (currentItem == position) {
			holder.state.setText("已展开");
			holder.text.setMaxLines(100);
			holder.text.setEllipsize(TextUtils.TruncateAt.END);
			holder.model_item2.setVisibility(View.VISIBLE);
			if (status.equals("prepared")) {
				holder.layout_linear_list.setVisibility(View.GONE);
				holder.lists.setVisibility(View.GONE);
			} else {
				holder.layout_linear_list.setVisibility(View.VISIBLE);
				holder.lists.setVisibility(View.VISIBLE);
			}
			if (status.equals("current")) {
				holder.model_item1.setVisibility(View.VISIBLE);
			} else {
				holder.model_item1.setVisibility(View.GONE);
			}
		} else {
			holder.state.setText("已收起");
			holder.lists.setVisibility(View.GONE);
			holder.text.setMaxLines(2);
			holder.text.setEllipsize(TextUtils.TruncateAt.END);
			holder.layout_linear_list.setVisibility(View.GONE);
			holder.model_item2.setVisibility(View.GONE);
			holder.model_item1.setVisibility(View.GONE);
		}

		holder.model_item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}

		);
		final ViewHolder holder1 = holder;
		//点击展开或收起该阶段
		holder.btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the button's tag, reset at the end of every bind,
				// because a recycled row's button belongs to the last position bound.
				int tag = (Integer) v.getTag();
				// Tapping the expanded stage collapses it only for the three known statuses; any
				// other status stays open. Tapping another stage logs an analytics event and
				// expands it, which closes the previous one.
				if (tag == currentItem) {
					if (status.equals("prepared")) {
						currentItem = -1;
					} else if (status.equals("current")) {
						currentItem = -1;
					} else if (status.equals("finished")) {
						currentItem = -1;
					}
				} else {
					TCAgent.onEvent(context, "计划总表页面_展开了阶段");
					holder1.state.setText("已展开");
					currentItem = tag;
				}
				// Rebinding all rows applies the new currentItem to both the old and the new
				// expanded row.
				notifyDataSetChanged();
			}
		});
		holder.text.setText(plan.getDescription().getTarget());
		holder.time.setText(plan.getStart() + "至" + plan.getEnd());
		// Each bind creates a fresh inner adapter, so the field holds only the one for the last
		// row bound.
		formContentAdapter = new FormContentAdapter(context, plan.getPlans());
		holder.lists.setAdapter(formContentAdapter);
		//根据子项设置列表的高度
		UtilsTool.setListViewHeightBasedOnChildren(holder.lists);
		holder.lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the row in the nested list, not the stage; it selects a plan
				// within this stage.
				String type = plan.getPlans().get(position).getType();
				if (type.equals("diet")) {
					TCAgent.onEvent(context, "计划总表页面_点击了饮食推荐表格");
				} else if (type.equals("training")) {
					TCAgent.onEvent(context, "计划总表页面_点击了训练方案表格计划总表页面_点击了训练方案表格");
				}
				// The chosen plan passes to the next screen through ModelSingle; only its total
				// goes in the intent, as the string extra "size".
				ModelSingle.getInstance().setModel(plan.getPlans().get(position));
				String size=plan.getPlans().get(position).getTotal()+"";
				Intent intent =new Intent(context,ItemFormListActivity.class);
				intent.putExtra("size", size);
				context.startActivity(intent);
			}
		});
		holder.btn_layout.setTag(position);
		return view;
	}

	static class ViewHolder {
		private TextView title;
		private TextView text;
		private ListView lists;
		private TextView time, state, time_end, describe_style, pos;
		private ImageView background;
		private LinearLayout btn_layout, model_item1, model_item2;
		private View layout_linear_list;
	}
}
