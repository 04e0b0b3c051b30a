/*
 * Fills each review row from the list handed in, inflating a row only when none is recycled and
 * keeping its three text views in a ViewHolder on the row's tag, so reused rows skip findViewById.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talriren.entity.Checkingget;
import com.talriren.postpartum_woman.R;

import java.util.List;

/**
 * The coaches' reviews: coach name, text and time per row.
 */
public class ListviewAdapter extends BaseAdapter {
    private Context context;
    private List<Checkingget.ReviewsBean> data;

    public ListviewAdapter(Context context, List<Checkingget.ReviewsBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list must not be null; the adapter holds the caller's list, so changes show after
        // notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reviews, parent, false);
            holder.coach_name = (TextView) convertView.findViewById(R.id.coach_name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Checkingget.ReviewsBean review = data.get(position);
        // A review without a coach shows an empty name instead of failing.
        holder.coach_name.setText(review.getCoach() == null ? "" : review.getCoach().getName());
        holder.content.setText(review.getContent());
        holder.time.setText(review.getCreated_at());
        return convertView;
    }

    /**
     * Holds the row's views so that getView looks them up once per inflated row.
     */
    static class ViewHolder {
        private TextView coach_name;
        private TextView content;
        private TextView time;
    }
}
