/*
 * Shows an adapter's rows side by side and scrolls them by shifting all children left by a pixel
 * offset. onMeasure asks the adapter for every row while the view is empty, onLayout places the
 * rows in a line less the offset and sets how far the offset may go, and the gesture detector fed
 * from dispatchTouchEvent changes the offset and asks for layout again. Adapter changes go through
 * reset, which empties the view so the next measure rebuilds the rows.
 */
package com.ixvinor.widgets.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right that scrolls sideways when dragged. All rows are made at once
 * (the lists here are short); a tap on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mOffset;
    /**
     * Set on each layout; 0 when all rows fit.
     */
    private int mMaxOffset;
    private GestureDetector mGesture;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag is seen, the parent may no longer intercept touches, so an enclosing
                // scroller does not take the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging left grows the
                // offset. E.g. offset 100, max 220 and distanceX 150 give 250, clamped to 220.
                mOffset = Math.max(0, Math.min(mMaxOffset, mOffset + (int) distanceX));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // Children sit in adapter order, so child index i is also the adapter position
                // passed on.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        mOffset = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are built only while there are none, so a layout after a scroll reuses them.
        if (getChildCount() == 0 && mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified, so each row takes its natural width; height follows the
            // parent's spec less padding and the row's own height param.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, vertical, child.getLayoutParams().height));
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unlimited: tallest row plus padding; at most: that, capped by the limit; exact: the
        // given size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = tallest + vertical;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, tallest + vertical);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() - mOffset;
        int contentWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
            left += width;
            contentWidth += width;
        }
        // E.g. three rows 200 wide, 10 padding on each side and a 400 wide view: content 620, so
        // mMaxOffset is 220.
        mMaxOffset = Math.max(0, contentWidth - (r - l));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, then the gesture detector sees every event too; the event
        // counts as handled if either took it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
