/*
 * Binds plan items to list rows, choosing one of two layouts per row from the item's type. Each
 * row view is inflated once, its child views are kept in a ViewHolder stored as the view's tag,
 * and recycled rows reuse that holder. Rows whose type is not "common" show the main block with a
 * remotely loaded image, the name and a count. "common" rows show the rest block with a bundled
 * bitmap picked by the item's name. The constructor builds the image display options and sets up
 * the image loader before any row is drawn.
 */
package com.talriren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinor.UILImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talriren.entity.PlanShow;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.R;

import java.util.List;

public class PlansViewAdapter extends BaseAdapter {
    private Context context;
    private List<PlanShow.MainBean> data;
    private DisplayImageOptions options;
    public int model=0;



    public PlansViewAdapter(Context context, List<PlanShow.MainBean> data) {
        this.context=context;
        this.data=data;
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // EXACTLY_STRETCHED fills the view's size, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.plan_state_item)
                .showImageForEmptyUri(R.drawable.plan_state_item)
                .showImageOnFail(R.drawable.plan_state_item)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED )
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // This runs in the constructor, so it comes before getView calls
        // ImageLoader.getInstance().
        UILImageLoader.initImageLoader(context.getApplicationContext());

    }


    @Override
    public int getCount() {
        // The row count is read live from the list, so data must not be null.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get null here; getView reads each bean straight from data by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row pays for inflation and the six findViewById lookups; a recycled row
        // skips them.
        if (convertView==null){
            viewHolder=new ViewHolder();
            LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.item_plans_view,null);
            viewHolder.img= (ImageView) convertView.findViewById(R.id.img);
            viewHolder.rest= (ImageView) convertView.findViewById(R.id.rest);
            viewHolder.name= (TextView) convertView.findViewById(R.id.name);
            viewHolder.number= (TextView) convertView.findViewById(R.id.number);
            viewHolder.main= (RelativeLayout) convertView.findViewById(R.id.main);
            viewHolder.common= (RelativeLayout) convertView.findViewById(R.id.common);
            convertView.setTag(viewHolder);

        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        PlanShow.MainBean mainBean=data.get(position);
        // A null type would throw NullPointerException here.
        if (!mainBean.getType().equals("common")){
            // Each branch sets the visibility of both blocks and of the name, because a recycled
            // row may still show the other type's layout.
            viewHolder.main.setVisibility(View.VISIBLE);
            viewHolder.common.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mainBean.getFigure(),viewHolder.img,options);
            viewHolder.name.setText(mainBean.getName());
            // The count is joined to a fixed suffix, so a count of 3 becomes "3" followed by that
            // suffix.
            viewHolder.number.setText(mainBean.getCount()+"组");
        }else {
            viewHolder.common.setVisibility(View.VISIBLE);
            viewHolder.main.setVisibility(View.GONE);
            // The name is hidden here; the main branch shows it again on a recycled row.
            viewHolder.name.setVisibility(View.INVISIBLE);
            // Only an exact name match picks rest_three; every other common row gets rest_six.
            if (mainBean.getName().equals("休息30秒")){
                Bitmap bitmap= Utils.readBitMap(context, R.drawable.rest_three);
                viewHolder.rest.setImageBitmap(bitmap);
            }else {
                Bitmap bitmap= Utils.readBitMap(context, R.drawable.rest_six);
                viewHolder.rest.setImageBitmap(bitmap);
            }

        }

        return convertView;
    }
    /**
     * Holds the looked-up child views so that binding a recycled row needs no further lookups.
     */
    static class ViewHolder{
        private ImageView img;
        private ImageView rest;
        private TextView name;
        private TextView number;
        private RelativeLayout main;
        private RelativeLayout common;
    }

}
