/*
 * Shows InteractiveRecord entries as rows with a creation date and a name. A ViewHolder kept in
 * each row's tag means child lookups and sizing run once per inflated row. Rows alternate between
 * a white and a light grey background by position.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquapass.InteractiveRecord;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InteractiveRecordListAdapter extends BaseAdapter {
    Context mContext;
    List<InteractiveRecord> mList;

    public InteractiveRecordListAdapter(Context context, List<InteractiveRecord> list) {
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public InteractiveRecord getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the root's layout attributes
            // are resolved with the list's layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ir_page_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InteractiveRecord record = getItem(position);
        // longCreateTime is read as milliseconds since the epoch and formatted in the device's
        // default time zone; for example, 0 gives 1970-01-01 in a UTC zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(record.longCreateTime);
        String time = sdf.format(date);
        viewHolder.mIrListItemTime.setText(time);
        viewHolder.mIrListItemTitle.setText(record.name);

        int color;
        // The colour is set on every bind, so a recycled row never keeps its previous shade.
        // Example: position 3 gives 3 % 2 = 1, so the row is grey.
        if (position % 2 == 0) {
            color = Color.WHITE;
        } else {
            color = Color.parseColor("#f7f7f7");
        }
        convertView.setBackgroundColor(color);
        return convertView;
    }


    class ViewHolder {
        private LinearLayout mIrListItemRoot;
        private TextView mIrListItemTime, mIrListItemTitle, mIrListItemCount;

        /**
         * Runs only for a newly inflated row; the padding, row height and text sizes set here stay
         * with the view as it is recycled.
         */
        private ViewHolder(View itemView) {
            mIrListItemRoot = itemView.findViewById(R.id.ir_list_item_root);
            mIrListItemTime = itemView.findViewById(R.id.ir_list_item_time);
            mIrListItemTitle = itemView.findViewById(R.id.ir_list_item_title);
            mIrListItemCount = itemView.findViewById(R.id.ir_list_item_count);

            //设置宽度和边距
            mIrListItemRoot.setPadding((int)(DisplayUtil.widthpx2px(28)), 0, (int)(DisplayUtil.widthpx2px(28)), 0);
            ViewUtils.setViewLayoutParams(mIrListItemRoot, -1, 77);
            //设置字体大小
            mIrListItemTime.setTextSize(DisplayUtil.px2sp(26.5f));
            mIrListItemTitle.setTextSize(DisplayUtil.px2sp(26.5f));
            mIrListItemCount.setTextSize(DisplayUtil.px2sp(26.5f));
        }
    }
}
