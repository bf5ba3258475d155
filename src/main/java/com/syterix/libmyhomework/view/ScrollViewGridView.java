/*
 * GridView that reports its full content height, so all rows show when it sits inside a scrolling
 * parent.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * @ClassName: ScrollViewGridView
 * @Description: 可嵌套在 ScrollView 中、按内容展开全部高度的 GridView
 */
public class ScrollViewGridView extends GridView {
    public ScrollViewGridView(Context context) {
        super(context);
    }

    public ScrollViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid measure every row; the shift keeps the size
        // within the bits MeasureSpec leaves beside its two mode bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
