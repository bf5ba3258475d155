/*
 * Lists LiveCourse entries with a poster image, a title and an online count, reusing rows through
 * a ViewHolder. The holder finds its views and applies ViewUtils.autoFit once per inflated row.
 * setData marks a course that is in class by drawing an inline image in its title. The count shows
 * only when getOnlineValue is zero or more, and is otherwise hidden.
 */
package com.syterix.libenglishcorner.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

public class JiaoYanKePageAdapter extends BaseAdapter {
    ArrayList<LiveCourse> mList;

    public JiaoYanKePageAdapter(ArrayList<LiveCourse> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is read directly here and in getItem and getView.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiaoyanke_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(mList.get(position));
        return convertView;
    }

    static class ViewHolder {
        View view;
        ImageView mImg;
        TextView mTitle;
        TextView mCount;

        ViewHolder(View view) {
            this.view = view;
            mImg = (ImageView) view.findViewById(R.id.img);
            mTitle = (TextView) this.view.findViewById(R.id.title);
            mCount = (TextView) this.view.findViewById(R.id.count);
            ViewUtils.autoFit(view);
        }

        public void setData(LiveCourse course) {
            // A null course leaves the row showing whatever it held before.
            if (course != null) {
                // my_favorite_defaults is passed to ImageCache as the fallback image resource.
                ImageCache.displayImage(course.getPosterURL2(), mImg, R.drawable.my_favorite_defaults);
                String name = course.coursename;
                // The non-empty check keeps the span range 0 to 1 inside the string.
                if (course.beHaveingClass && name != null && name.length() > 0) {
                    ImageSpan imageSpan = new ImageSpan(view.getContext(), R.drawable.jiaoyanke_playing);
                    SpannableString spanStr = new SpannableString(name);
                    // The span covers only index 0, so the image is drawn in place of the first
                    // character; for example, a title "Abc" shows the image followed by "bc".
                    spanStr.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTitle.setText(spanStr);
                } else {
                    mTitle.setText(name);
                }
                if (course.getOnlineValue() >= 0) {
                    mCount.setText(String.valueOf(course.getOnlineValue()));
                    mCount.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the count but keeps its layout space, unlike GONE.
                    mCount.setVisibility(View.INVISIBLE);
                }
            }

        }
    }
}
