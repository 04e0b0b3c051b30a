/*
 * Shows a grid of picked images followed by an add button, capped at maxImageNum entries. The view
 * forwards addImage and removeImage to an inner adapter. The adapter keeps a list of Item entries,
 * each a bitmap flagged as an image or as the button, and redraws the grid after each change. Taps
 * on the button go to the registered OnCustomClick listener's onAddBtn. getBitmapList reads the
 * same list and returns only the images.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends GridView {
    private static final String TAG = "MultiImageView";
    private Activity mActivity = null;
    /**
     * Counts every grid entry, including the add button while it is present, not images alone.
     */
    private int maxImageNum = 5;

    private DynamicImageAreaAdapter mAdapter = null;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is built only when an Activity is given, because it decodes the button image
        // and inflates rows through mActivity.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
            this.mAdapter = new DynamicImageAreaAdapter();
            this.setAdapter(this.mAdapter);
        }
    }

    public MultiImageView(Fragment fragment, AttributeSet attrs) {
        super(fragment.getActivity(), attrs);
        if (fragment.getActivity() == null) {
            Log.e(TAG, "\u4f20\u5165\u7684fragment\u672a\u7ed1\u5b9a\u5230activity.");
        } else {
            // mActivity must be set before the adapter is created, since the adapter's constructor
            // reads it.
            this.mActivity = fragment.getActivity();
            this.mAdapter = new DynamicImageAreaAdapter();
            this.setAdapter(this.mAdapter);
        }
    }

    /**
     * 获得当前允许添加的最大图片数量
     */
    public int getMaxImageNum() {
        return maxImageNum;
    }

    /**
     * 设置当前允许添加的最大图片数量
     */
    public void setMaxImageNum(int maxImageNum) {
        this.maxImageNum = maxImageNum;
    }

    /**
     * 添加图片
     *
     * @param bitmap 准备增加的Bitmap
     */
    public void addImage(Bitmap bitmap) {
        if (bitmap == null) {
            Log.w(TAG, "\u4f20\u5165\u7684Bitmap\u4e3a\u7a7a");
        } else {
            this.mAdapter.addImage(bitmap);
        }
    }

    /**
     * 删除某张图片
     *
     * @param index 图片下标
     */
    public void removeImage(int index) {
        this.mAdapter.removeImage(index);
    }

    /**
     * 获得所有Bitmap
     */
    public List<Bitmap> getBitmapList() {
        // Builds a new list each call, in display order.
        List<Bitmap> l = new ArrayList<Bitmap>();
        //如果isAdd是false:则表示是图片
        List<Item> list = this.mAdapter.mDataList;
        for (Item item : list) {
            if (!item.isAdd) {
                l.add(item.bitmap);
            }

        }
        return l;
    }

    /**
     * 自定义点击事件监听器
     */
    public interface OnCustomClick {
        abstract void onAddBtn(View view);
         void onItemClick(View view);
    }

    /**
     * Set through setOnCustomClick; it may stay null, and the click handler checks for that.
     */
    private OnCustomClick listener;

    public void setOnCustomClick(OnCustomClick listener) {
        this.listener = listener;
    }

    private class DynamicImageAreaAdapter extends BaseAdapter {
        /**
         * Image entries come first in insertion order, then at most one add-button entry at the
         * end; getCount includes the button.
         */
        private List<Item> mDataList = new ArrayList<Item>();

        /**
         * This runs during the outer constructor, so mActivity must already be assigned.
         */
        private DynamicImageAreaAdapter() {
            //初始化GridView显示一个添加按钮
            Item item = new Item(BitmapFactory.decodeResource(MultiImageView.this.mActivity.getResources(),
                    R.drawable.addbutton), true);
            this.mDataList.add(item);

        }

        public void addImage(Bitmap bitmap) {
            if (bitmap != null) {
                int size = this.mDataList.size();
                // Adds only while the add button is still the last entry, that is while there is
                // room: once maxImageNum images are in, the button is gone and nothing is added.
                if (size <= MultiImageView.this.maxImageNum && this.mDataList.get(size - 1).isAdd) {
                    int index = size-1;
                    Item item = new Item(bitmap, false);
                    this.mDataList.add(index,item);       //需要将图片添加在倒数第二，即最后一个是加号
                    //超过最大数量时，将最后一项删除
                    if(this.mDataList.size()>MultiImageView.this.maxImageNum){
                        this.mDataList.remove(this.mDataList.size()-1);
                    }
                }
                this.notifyDataSetChanged();
            }
        }

        public void removeImage(final int index) {
            // The index counts the button too. Removing the button's own index takes it out, and
            // the check below puts it back.
            this.mDataList.remove(index);
            boolean flag = false;
            for (Item i : mDataList){
                if(i.isAdd == true){
                    flag = true;
                }
            }

            // Example: five entries with no button, remove index 2, and four images remain; the
            // button is appended, so the count is back to five.
            if (!flag){
                //删除完之后，查看是否有加号，没有就加上去
                Item item = new Item(BitmapFactory.decodeResource(MultiImageView.this.mActivity.getResources(),
                        R.drawable.addbutton), true);
                this.mDataList.add(item);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mDataList.size();
        }

        @Override
        public Item getItem(int position) {
            return this.mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an entry before them is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row and its holder when one is given, and inflates a new row only
            // otherwise.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MultiImageView.this.mActivity).inflate(R.layout.multi_imageview_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Item item = mDataList.get(position);
            holder.iv.setImageBitmap(item.bitmap);
            // A new listener is set on every bind, so a recycled row acts for the item now shown
            // in it.
            holder.iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //如果当前ImageView显示添加按钮，则回调点击方法
                    if (item.isAdd && listener!=null) {
                        listener.onAddBtn(view);
                    }
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView iv = null;
    }

    private class Item {
        boolean isAdd = false;
        Bitmap bitmap = null;

        public Item(Bitmap bitmap, boolean isAdd) {
            this.bitmap = bitmap;
            this.isAdd = isAdd;
        }
    }

}
