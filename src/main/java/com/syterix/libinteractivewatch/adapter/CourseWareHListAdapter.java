/*
 * Binds a list of mixed course-ware and homework entries to list rows. Each row is a fixed-size
 * tile with a background chosen by the entry's kind and a caption. The list calls getCount,
 * getItem and getView. getView builds a row once, keeps its child views in a MyItemView stored as
 * the row's tag, and on every call clears that holder and fills it again from the entry at the
 * given position. The backing list is held by reference, so later changes to it appear once the
 * list redraws.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class CourseWareHListAdapter extends BaseAdapter
{
    private static Logger Log = Logger.getLogger(CourseWareHListAdapter.class);
    private Context mContext = null;
    /**
     * Stored as passed, not copied. It may be null, in which case the adapter reports zero rows.
     */
    private ArrayList<CourseWareAndHomeWorkData> mData = null;

    public CourseWareHListAdapter(Context pContext,
            ArrayList<CourseWareAndHomeWorkData> pData)
    {
        super();
        mContext = pContext;
        mData = pData;
    }

    @Override
    public int getCount()
    {
        // A null list and an empty list both give 0.
        if (mData != null && mData.size() > 0)
            return mData.size();
        else
            return 0;
    }

    @Override
    public CourseWareAndHomeWorkData getItem(int arg0)
    {
        // Returns null instead of throwing when the list is null or the position is at or past its
        // end; getView treats null as a blank row.
        if (mData != null && mData.size() > 0 && arg0 < mData.size())
            return mData.get(arg0);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        // The id is just the position, so an entry's id changes if it moves within the list.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyItemView item;
        // Runs only for a new row; the sizing below stays on the view when the list recycles it.
        if (convertView == null)
        {
            item = new MyItemView();
            // Inflated with no parent. The casts to LinearLayout.LayoutParams below require the
            // two spacers and the root to sit directly inside a LinearLayout in this layout.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.liw_chdp_course_ware_h_list_item, null);
            View view = convertView
                    .findViewById(R.id.liw_chdp_cwhli_leftSpace_v);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(8);
            view.setLayoutParams(layoutParams);

            view = convertView.findViewById(R.id.liw_chdp_cwhli_rightSpace_v);
            layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(8);
            view.setLayoutParams(layoutParams);

            item.root_rl = (RelativeLayout) convertView
                    .findViewById(R.id.liw_chdp_cwhli_root_rl);
            layoutParams = (LinearLayout.LayoutParams) item.root_rl.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(204);
            item.root_rl.setLayoutParams(layoutParams);
            // Only horizontal padding is set; top and bottom stay 0.
            item.root_rl.setPadding((int) DisplayUtil.widthpx2px(10), 0,
                    (int) DisplayUtil.widthpx2px(10), 0);

            item.name_tv = (TextView) convertView
                    .findViewById(R.id.liw_chdp_cwhli_name_tv);
            item.name_tv.setTextSize((int) DisplayUtil.px2sp(27));
            item.name_tv.setLineSpacing((int) DisplayUtil.heightpx2px(7), 1.0f);
            convertView.setTag(item);
        }
        else
        {
            item = (MyItemView) convertView.getTag();
        }

        // A recycled row still shows the previous entry's caption and background, so both are
        // cleared first. Entries that match no branch below, such as a homework with workType 3,
        // stay with no background.
        item.name_tv.setText(null);
        item.root_rl.setBackgroundResource(0);
        CourseWareAndHomeWorkData bean = getItem(position);
        // dataType decides the cast of data. data must be a CourseWare for courseWare and a
        // Homework for homeWork, or the cast throws ClassCastException.
        if (bean != null && bean.dataType != null && bean.data != null)
        {
            if (bean.dataType == CourseWareAndHomeWorkData.DataType.courseWare)
            {
                CourseWare courseWare = (CourseWare) bean.data;
                if (courseWare.coursewareType == 1)
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhli_pic_bg);
                }
                else if (courseWare.coursewareType == 2)
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhli_video_bg);
                }
                else if ((courseWare.coursewareType == 6)
                        || (courseWare.coursewareType == 4
                                && courseWare.supportHTML5
                                && !TextUtils
                                        .isEmpty(courseWare.getPPTHTML5URL())))
                {
                    // Type 6 always gets this background. Type 4 gets it only when supportHTML5 is
                    // true and getPPTHTML5URL is non-empty; a type 4 with an empty URL falls to
                    // the else and gets the same background as type 1.
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhli_dan_ci_ka_bg);
                }
                else
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhli_pic_bg);
                }
                Log.info("courseWare.coursewareTypeName="
                        + courseWare.coursewareTypeName);
                item.name_tv.setText(courseWare.coursewareTypeName);
            }
            else if (bean.dataType == CourseWareAndHomeWorkData.DataType.homeWork)
            {
                Homework homework = (Homework) bean.data;
                // workType 0 and 2 share one background. Any other value keeps the background
                // cleared above, but the caption is still set.
                if (homework.workType == 0)
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhwhli_viceo_bg);
                }
                else if (homework.workType == 1)
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhwhli_pic_bg);
                }
                else if (homework.workType == 2)
                {
                    item.root_rl.setBackgroundResource(R.drawable.liw_chdp_cwhwhli_viceo_bg);
                }
                Log.info("homework.workSubject=" + homework.workSubject);
                item.name_tv.setText(homework.workSubject);
            }
        }
        return convertView;
    }

    class MyItemView
    {
        public RelativeLayout root_rl = null;
        public TextView name_tv = null;
    }
}
