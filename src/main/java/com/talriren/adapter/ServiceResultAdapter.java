/*
 * Adapter for a list of description beans. Each row is inflated from item_service_result once, and
 * its six child views are held in a ViewHolder set as the view's tag. A recycled row gets its
 * holder back from that tag. The constructor prepares the image display options and sets up the
 * loader before any row is built.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.UILImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talriren.entity.PlanShow;
import com.talriren.postpartum_woman.R;

import java.util.List;

public class ServiceResultAdapter extends BaseAdapter {
    private Context context;
    private List<PlanShow.DescriptionBean> data;
    private DisplayImageOptions options;
    public int model=0;



    public ServiceResultAdapter(Context context, List<PlanShow.DescriptionBean> data) {
        this.context=context;
        this.data=data;
        // The placeholder list_no_status is shown while loading, for an empty URI and on failure.
        // Images are stretched to the view and cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_no_status)
                .showImageForEmptyUri(R.drawable.list_no_status)
                .showImageOnFail(R.drawable.list_no_status)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // This is called on each construction with the application context, so the loader is not
        // tied to the activity passed in.
        UILImageLoader.initImageLoader(context.getApplicationContext());

    }


    @Override
    public int getCount() {
        // The size is read on each call, so data must be non-null for as long as the list shows
        // it.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, whatever the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows inflate and look up views; the holder made here travels with the view
        // through setTag.
        if (convertView==null){
            viewHolder=new ViewHolder();
            LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.item_service_result,null);
            viewHolder.img= (ImageView) convertView.findViewById(R.id.plan_image);
            viewHolder.plan_name= (TextView) convertView.findViewById(R.id.plan_name);
            viewHolder.result_state= (TextView) convertView.findViewById(R.id.result_state);
            viewHolder.old_number= (TextView) convertView.findViewById(R.id.old_number);
            viewHolder.normal_number= (TextView) convertView.findViewById(R.id.normal_number);
            viewHolder.coach_advice= (TextView) convertView.findViewById(R.id.coach_advice);
            convertView.setTag(viewHolder);

        }else {
            // The cast relies on convertView having been built by this adapter, which set a
            // ViewHolder as its tag.
            viewHolder= (ViewHolder) convertView.getTag();
        }

        return convertView;
    }
    /**
     * Caches the image and five text views of one row for reuse.
     */
    static class ViewHolder{
        private ImageView img;
        private TextView plan_name;
        private TextView result_state;
        private TextView old_number;
        private TextView normal_number;
        private TextView coach_advice;
    }

}
