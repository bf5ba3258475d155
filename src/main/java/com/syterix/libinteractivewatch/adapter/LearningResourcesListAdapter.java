/*
 * Lists CourseWare entries, each with a name and a category icon, reusing row views through a
 * MyItemView holder kept in the view tag. Spacer sizes, padding and text size are set through
 * ViewUtils and DisplayUtil only when a row is first inflated. The icon is chosen first from
 * objectName, which can mark teacher notes, student notes or the current TifUser's own notes. If
 * none of these match, the icon is chosen from coursewareType.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

public class LearningResourcesListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<CourseWare> mData = null;
    /**
     * Only its userId is read, to recognise the current user's own notes entry by objectName.
     */
    TifUser tifUser = null;

    public LearningResourcesListAdapter(Context context, TifUser userTif, ArrayList<CourseWare> cws) {
        this.mContext = context;
        tifUser = userTif;
        this.mData = cws;
    }

    @Override
    public int getCount() {
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public CourseWare getItem(int position) {
        // Null for a missing or empty list or an index at or past the end; getView then leaves the
        // row blank.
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
        View view = convertView;
        MyItemView holder = null;
        if (view == null) {
            // Inflated with a null parent, so the row's layout params come from the sizing calls
            // below and from the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.liw_learning_resources_list_item, null);
            holder = new MyItemView();
            // The spacer views and the content box are sized here only, on first inflation, and
            // keep these values when the row is reused.
            ViewUtils.setViewLayoutParams(view.findViewById(R.id.liw_lrli_topSpaceView_v), ViewGroup.LayoutParams.MATCH_PARENT, 15);
            View leftView = view.findViewById(R.id.liw_lrli_leftSpaceView_v);
            ViewUtils.setViewLayoutParams(leftView, 17, 15);
            View rightView = view.findViewById(R.id.liw_lrli_rightSpaceView_v);
            ViewUtils.setViewLayoutParams(rightView, 15, 15);
            RelativeLayout rl = view.findViewById(R.id.liw_lrli_contentRoot_rl);
            ViewUtils.setViewLayoutParams(rl, 688, 132);
            rl.setPadding((int) DisplayUtil.widthpx2px(66), 0, (int) DisplayUtil.widthpx2px(66), 0);

            holder.type_iv = view.findViewById(R.id.liw_lrli_type_iv);
            ViewUtils.setViewLayoutParams(holder.type_iv, 56, 66, new float[]{0, 0, 36});
            ImageView arrow = view.findViewById(R.id.liw_lrli_rightArrow_iv);
            ViewUtils.setViewLayoutParams(arrow, 27, 21, new float[]{5});
            holder.name_tv = view.findViewById(R.id.liw_lrli_name_tv);
            holder.name_tv.setTextSize(DisplayUtil.px2sp(28));

            view.setTag(holder);
        } else {
            holder = (MyItemView) view.getTag();
        }

        // Cleared before binding so a recycled row does not keep the previous item's name or icon;
        // resource id 0 removes the image.
        holder.name_tv.setText(null);
        holder.type_iv.setImageResource(0);
        CourseWare itemData = getItem(position);
        // Rows whose objectName is null or empty stay blank, even though the text shown is
        // coursewareTypeName rather than objectName.
        if (itemData != null && !TextUtils.isEmpty(itemData.objectName)) {
            holder.name_tv.setText(itemData.coursewareTypeName);
            // Object-name checks come before the type checks, so a teacher-notes entry of any
            // coursewareType gets the first icon. For a user with userId "42", objectName "42/"
            // selects the notes icon. Types 1, 2, 3, 4 and 6 each have their own icon; any other
            // type, such as 0 or 5, falls through to the last one.
            if (itemData.objectName.compareTo("teachernotes/") == 0) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_zhong_dian_icon);
            } else if (itemData.objectName.compareTo("studentnotes/") == 0) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_fen_xiang_icon);
            } else if (itemData.objectName.compareTo(tifUser.userId + "/") == 0) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_bi_ji_icon);
            } else if (itemData.coursewareType == 3) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_fu_jian_icon);
            } else if (itemData.coursewareType == 4) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_ppt_icon);
            } else if (itemData.coursewareType == 1) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_tu_pian_icon);
            } else if (itemData.coursewareType == 2) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_shi_pin_icon);
            } else if (itemData.coursewareType == 6) {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_book_icon);
            } else {
                holder.type_iv.setImageResource(R.drawable.liw_lrli_qi_ta_icon);
            }
        }

        return view;
    }

    /**
     * Holds the two child views looked up once per inflated row, so they can be reused on every
     * later bind.
     */
    class MyItemView {
        public ImageView type_iv = null;
        public TextView name_tv = null;
    }
}
