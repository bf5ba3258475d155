/*
 * Fills a list view with one row per HomeworkAnswer, and each row shows only a page label built
 * from its position. Rows are recycled through the convertView tag, which holds the row's text
 * view.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterix.libpicturebook.R;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

public class CorrectAnswerListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<HomeworkAnswer> mData = null;

    public CorrectAnswerListAdapter(Context context, ArrayList<HomeworkAnswer> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public HomeworkAnswer getItem(int position) {
        // A null or empty list, or a position at or past the end, returns null; getView then
        // leaves that row's label unchanged.
        if (mData != null && mData.size() > 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItemView mItemView;
        // Sizes and padding are set only when a row is first inflated; recycled rows keep them.
        if (convertView == null) {
            mItemView = new MyItemView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lpb_cadlg_calist_item, null);
            mItemView.name_tv = (TextView) convertView.findViewById(R.id.lpb_cadlg_cali_name_tv);
            // The label gets full width and a height of 100, and the divider line below gets full
            // width and a height of 2.
            ViewUtils.setViewLayoutParams(mItemView.name_tv, ViewGroup.LayoutParams.MATCH_PARENT, 100);
            mItemView.name_tv.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(30), 0);
            mItemView.name_tv.setTextSize(DisplayUtil.px2sp(36));
            View line_v = convertView.findViewById(R.id.lpb_cadlg_cali_line_v);
            ViewUtils.setViewLayoutParams(line_v, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            convertView.setTag(mItemView);
        } else {
            mItemView = (MyItemView) convertView.getTag();
        }
        HomeworkAnswer item = getItem(position);
        if (item != null) {
            // The label uses the 1-based position, so position 0 shows 第1页; nothing from the
            // answer itself is displayed.
            mItemView.name_tv.setText("第" + (position + 1) + "页");
        }
        return convertView;
    }

    class MyItemView {
        public TextView name_tv = null;
    }


}
