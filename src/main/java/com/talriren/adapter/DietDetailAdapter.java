/*
 * Supplies rows for a diet list, inflating item_diet_detail and reusing recycled rows through a
 * holder kept as the row's tag. The constructor prepares image display options and initializes the
 * image loader with the application context.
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
import com.talriren.postpartum_woman.R;

public class DietDetailAdapter extends BaseAdapter{

	private DisplayImageOptions options;
	private Context context;
	
	public DietDetailAdapter(Context context){
		this.context=context;
		// The same placeholder drawable appears while loading, for an empty URI and on failure;
		// images are cached in memory and on disk, and EXIF orientation is honored.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.teacher2x)
				.showImageForEmptyUri(R.drawable.teacher2x)
				.showImageOnFail(R.drawable.teacher2x)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
			UILImageLoader.initImageLoader(context.getApplicationContext());
	}
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return 0;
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
			LayoutInflater inflate=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflate.inflate(R.layout.item_diet_detail, null);
			
			// Keeping the holder as the tag lets a recycled row skip inflation on the next bind.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
	
		
		return view;
	}

	static class ViewHolder{
		private ImageView figure;
		private TextView  time;
		private TextView name;
	}
}
