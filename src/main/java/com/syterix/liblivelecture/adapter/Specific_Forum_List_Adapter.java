/*
 * Binds a list of Subject entries to forum list rows for a ListView-style adapter. getView
 * inflates the row layout only when no view is recycled, scales its sizes, margins and text sizes
 * through DisplayUtil, and caches the child views in a MyItemView stored as the view's tag;
 * recycled views skip all of that and reuse the cached holder. Each bind then applies one of two
 * drawable and color sets chosen by isChangeSkin, fixed at construction, and fills the row from
 * the Subject at that position, with createTime turning its timestamp into a date string.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.R;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows come from the list given to the constructor and are read by position through mData;
 * mContext supplies the inflater and the resources for colors.
 */
public class Specific_Forum_List_Adapter extends MyBaseAdapter<Subject> {

    private static Logger Log = Logger.getLogger(Specific_Forum_List_Adapter.class);
    /**
     * Set once in the constructor and read on every bind, so all rows of one adapter share the
     * same skin: true selects the green drawables, false the default set.
     */
    private boolean isChangeSkin = false;

    public Specific_Forum_List_Adapter(Context context, List<Subject> data, boolean isChangeSkin) {
        super(context, data);
        this.isChangeSkin = isChangeSkin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItemView myItemView = null;
        if (null == convertView) {
            // Only runs for a fresh row, so all sizing below happens once per created view;
            // recycled rows keep the sizes set when they were first built.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lll_specific_forum_list_item, null);
            myItemView = new MyItemView();

            myItemView.lll_specific_forum_list_item_root_rl = (RelativeLayout) convertView.findViewById(R.id.lll_specific_forum_list_item_root_rl);
            // Each size is a number passed through DisplayUtil: heights go through heightpx2px,
            // widths and horizontal margins through widthpx2px, and text sizes through px2sp, so
            // changing a dimension means changing the number given to the matching helper.
            myItemView.lll_specific_forum_list_item_root_rl.getLayoutParams().height = (int) DisplayUtil.heightpx2px(156);

            myItemView.lll_specific_forum_list_item_red_point_iv = (ImageView) convertView.findViewById(R.id.lll_specific_forum_list_item_red_point_iv);
            // The casts to RelativeLayout.LayoutParams hold only if these children sit directly in
            // a RelativeLayout in the row layout; any other parent makes the cast throw
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_red_point_iv.getLayoutParams();
            layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(10);
            layoutParams.topMargin = (int) DisplayUtil.heightpx2px(10);
            // The params object is changed in place and then set again, so the view is given the
            // new margins through setLayoutParams.
            myItemView.lll_specific_forum_list_item_red_point_iv.setLayoutParams(layoutParams);

            myItemView.lll_specific_forum_list_item_title_tv = (TextView) convertView.findViewById(R.id.lll_specific_forum_list_item_title_tv);
            myItemView.lll_specific_forum_list_item_title_tv.setTextSize(DisplayUtil.px2sp(30));
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_title_tv.getLayoutParams();
            layoutParams1.height = (int) DisplayUtil.heightpx2px(75);
            layoutParams1.leftMargin = (int) DisplayUtil.widthpx2px(30);
            layoutParams1.rightMargin = (int) DisplayUtil.widthpx2px(30);
            layoutParams1.topMargin = (int) DisplayUtil.heightpx2px(10);
            myItemView.lll_specific_forum_list_item_title_tv.setLayoutParams(layoutParams1);

            myItemView.lll_specific_forum_list_item_time_tv = (TextView) convertView.findViewById(R.id.lll_specific_forum_list_item_time_tv);
            myItemView.lll_specific_forum_list_item_time_tv.setTextSize(DisplayUtil.px2sp(31));
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_time_tv.getLayoutParams();
            layoutParams2.topMargin = (int) DisplayUtil.heightpx2px(10);
            layoutParams2.rightMargin = (int) DisplayUtil.widthpx2px(110);
            myItemView.lll_specific_forum_list_item_time_tv.setLayoutParams(layoutParams2);

            // The teacher label gets only a text size; its position comes from the layout file
            // alone.
            myItemView.lll_specific_forum_list_item_teacher_tv = (TextView) convertView.findViewById(R.id.lll_specific_forum_list_item_teacher_tv);
            myItemView.lll_specific_forum_list_item_teacher_tv.setTextSize(DisplayUtil.px2sp(31));

            myItemView.lll_specific_forum_list_item_speak_iv = (ImageView) convertView.findViewById(R.id.lll_specific_forum_list_item_speak_iv);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_speak_iv.getLayoutParams();
            layoutParams4.width = (int) DisplayUtil.widthpx2px(29);
            layoutParams4.height = (int) DisplayUtil.heightpx2px(28);
            // The speak and like icons are placed by large left margins, 600 and 610 width units,
            // so moving either icon means changing these numbers.
            layoutParams4.leftMargin = (int) DisplayUtil.widthpx2px(600);
            myItemView.lll_specific_forum_list_item_speak_iv.setLayoutParams(layoutParams4);

            myItemView.lll_specific_forum_list_item_speak_tv = (TextView) convertView.findViewById(R.id.lll_specific_forum_list_item_speak_tv);
            myItemView.lll_specific_forum_list_item_speak_tv.setTextSize(DisplayUtil.px2sp(24));
            RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_speak_tv.getLayoutParams();
            layoutParams5.leftMargin = (int) DisplayUtil.widthpx2px(10);
            myItemView.lll_specific_forum_list_item_speak_tv.setLayoutParams(layoutParams5);

            myItemView.lll_specific_forum_list_item_like_iv = (ImageView) convertView.findViewById(R.id.lll_specific_forum_list_item_like_iv);
            RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_like_iv.getLayoutParams();
            layoutParams6.width = (int) DisplayUtil.widthpx2px(19);
            layoutParams6.height = (int) DisplayUtil.heightpx2px(27);
            layoutParams6.leftMargin = (int) DisplayUtil.widthpx2px(610);
            myItemView.lll_specific_forum_list_item_like_iv.setLayoutParams(layoutParams6);

            myItemView.lll_specific_forum_list_item_like_tv = (TextView) convertView.findViewById(R.id.lll_specific_forum_list_item_like_tv);
            myItemView.lll_specific_forum_list_item_like_tv.setTextSize(DisplayUtil.px2sp(24));
            RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) myItemView.lll_specific_forum_list_item_like_tv.getLayoutParams();
            layoutParams7.leftMargin = (int) DisplayUtil.widthpx2px(10);
            myItemView.lll_specific_forum_list_item_like_tv.setLayoutParams(layoutParams7);

            // The holder is kept as the tag so the else branch can recover it; every convertView
            // handed back must have come from this method, or the cast there fails.
            convertView.setTag(myItemView);
        } else {
            myItemView = (MyItemView) convertView.getTag();
        }

        Log.info("position=" + position);

        // A null entry skips every content update below, leaving only the skin applied.
        Subject subject = mData.get(position);
        // Applied on every bind; both branches set the same five properties, so the flag alone
        // decides the look and a recycled row is always repainted.
        if (isChangeSkin) {
            myItemView.lll_specific_forum_list_item_root_rl.setBackgroundResource(R.drawable.lll_specific_forum_list_item_border_bg_green);
            myItemView.lll_specific_forum_list_item_speak_iv.setBackgroundResource(R.drawable.lll_specific_forum_list_item_speek_icon_green);
            myItemView.lll_specific_forum_list_item_speak_tv.setTextColor(mContext.getResources().getColor(R.color.lll_specific_forum_list_item_speak_tv_green));
            myItemView.lll_specific_forum_list_item_like_iv.setBackgroundResource(R.drawable.lll_specific_forum_list_item_like_icon_green);
            myItemView.lll_specific_forum_list_item_like_tv.setTextColor(mContext.getResources().getColor(R.color.lll_specific_forum_list_item_speak_tv_green));
        } else {
            myItemView.lll_specific_forum_list_item_root_rl.setBackgroundResource(R.drawable.lll_specific_forum_list_item_border_bg);
            myItemView.lll_specific_forum_list_item_speak_iv.setBackgroundResource(R.drawable.lll_specific_forum_list_item_speek_icon);
            myItemView.lll_specific_forum_list_item_speak_tv.setTextColor(mContext.getResources().getColor(R.color.lll_specific_forum_list_item_speak_tv_orange));
            myItemView.lll_specific_forum_list_item_like_iv.setBackgroundResource(R.drawable.lll_specific_forum_list_item_like_icon);
            myItemView.lll_specific_forum_list_item_like_tv.setTextColor(mContext.getResources().getColor(R.color.lll_specific_forum_list_item_speak_tv_green));
        }
        if (null != subject) {
            // hasNew above 0 shows the dot; INVISIBLE instead of GONE keeps its space so the other
            // views do not shift.
            if (subject.hasNew > 0) {
                myItemView.lll_specific_forum_list_item_red_point_iv.setVisibility(View.VISIBLE);
            } else {
                myItemView.lll_specific_forum_list_item_red_point_iv.setVisibility(View.INVISIBLE);
            }
            // A null title, a null creator or an mtime of 0 or less leaves the matching text view
            // as it was.
            if (null != subject.title) {
                myItemView.lll_specific_forum_list_item_title_tv.setText(subject.title);
            }
            if (subject.mtime > 0) {
                myItemView.lll_specific_forum_list_item_time_tv.setText(createTime(subject.mtime));
            }
            if (null != subject.creator) {
                myItemView.lll_specific_forum_list_item_teacher_tv.setText(subject.creator);
            }
            // Always written, even for 0; appending to "" gives the count's decimal text, for
            // example 12 becomes "12".
            myItemView.lll_specific_forum_list_item_speak_tv.setText("" + subject.paasTotalCount);
        }

        return convertView;
    }

    /**
     * Reads ms as milliseconds since the epoch and formats year, month and day with Chinese unit
     * characters, using the default time zone and locale; a new formatter is built on each call.
     */
    private String createTime(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is created.
     */
    private class MyItemView {
        public RelativeLayout lll_specific_forum_list_item_root_rl = null;
        public ImageView lll_specific_forum_list_item_red_point_iv = null;
        public TextView lll_specific_forum_list_item_title_tv = null;
        public TextView lll_specific_forum_list_item_time_tv = null;
        public TextView lll_specific_forum_list_item_teacher_tv = null;
        public ImageView lll_specific_forum_list_item_speak_iv = null;
        public TextView lll_specific_forum_list_item_speak_tv = null;
        public ImageView lll_specific_forum_list_item_like_iv = null;
        public TextView lll_specific_forum_list_item_like_tv = null;
    }
}
