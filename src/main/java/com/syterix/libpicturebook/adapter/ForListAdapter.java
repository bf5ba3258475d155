/*
 * Binds a list of Homework records to rows of a ListView, one row per record in list order.
 * getView inflates for_list_item once per reused row and caches its child views in a MyItemView
 * holder stored as the row's tag. Every call, even for a recycled row, reapplies the
 * position-dependent padding and rebinds the row's data. The UnionLogin instance supplies each
 * student's avatar URL, and ImageCache loads it. All sizes pass through DisplayUtil so the layout
 * scales with the screen.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.R;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ForListAdapter extends BaseAdapter {

    /**
     * Holder for one row's child views, filled once at inflation so later binds skip findViewById.
     */
    public class MyItemView {
        public RelativeLayout ll_pb_page_root = null;
        public CircleImageView civ_pb_page_student = null;
        public TextView tv_pb_page_title = null;
        public TextView tv_pb_page_time = null;
        public TextView tv_pb_page_content = null;
        public TextView tv_pb_page_number = null;
        public LinearLayout ll_pb_page_txt_root = null;
        public ImageView iv_pb_page_statu =null;
    }

    private static final Logger Log = Logger
            .getLogger(ForListAdapter.class);

    //上下文
    public Context mContext = null;

    //数据集合
    public List<Homework> mData = null;

    /**
     * Used only in getView, to turn a homework's user_ID into an avatar URL.
     */
    UnionLogin unionLogin = null;

    /**
     * Keeps the caller's list reference rather than a copy, so getCount and getView read whatever
     * that list holds at call time.
     */
    public ForListAdapter(Context context, UnionLogin unionLogin, List<Homework> data) {
        mContext = context;
        this.unionLogin = unionLogin;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView is not called for a missing list.
        if (mData != null && (mData.size() > 0)) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end of the list, and a null list, give null instead of
        // throwing.
        if (mData != null && (mData.size() > 0) && (position < mData.size())) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.info("getView position=" + position);

        // 列表数据对象
        MyItemView itemView = null;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its holder is built and sized once here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.for_list_item, null);
            itemView = new MyItemView();

            itemView.ll_pb_page_root = (RelativeLayout) convertView.findViewById(R.id.ll_pb_page_root);

            itemView.iv_pb_page_statu = (ImageView) convertView.findViewById(R.id.iv_pb_page_statu);
            itemView.iv_pb_page_statu.setPadding(
                    0,
                    (int) DisplayUtil.heightpx2px(3),
                    (int) DisplayUtil.widthpx2px(10),
                    0);

            itemView.civ_pb_page_student = (CircleImageView) convertView.findViewById(R.id.civ_pb_page_student);
            // The cast relies on the avatar's parent in for_list_item being a RelativeLayout; the
            // margins and the 110 by 110 size are scaled before being set back.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) itemView.civ_pb_page_student.getLayoutParams();
            linearParams.setMargins(
                    (int) DisplayUtil.widthpx2px(10),
                    (int) DisplayUtil.heightpx2px(12),
                    (int) DisplayUtil.widthpx2px(10),
                    (int) DisplayUtil.heightpx2px(12));
            linearParams.height = (int) (DisplayUtil.heightpx2px(110));
            linearParams.width = (int) (DisplayUtil.widthpx2px(110));
            itemView.civ_pb_page_student.setLayoutParams(linearParams);

            itemView.ll_pb_page_txt_root = (LinearLayout) convertView.findViewById(R.id.ll_pb_page_txt_root);
            itemView.ll_pb_page_txt_root.setPadding(
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(20),
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(20));

            itemView.tv_pb_page_title = (TextView) convertView.findViewById(R.id.tv_pb_page_title);
            // Text sizes are converted with px2sp, so 32, 28 and 20 are design pixels rather than
            // raw sp values.
            itemView.tv_pb_page_title.setTextSize(DisplayUtil.px2sp(32));

            itemView.tv_pb_page_content = (TextView) convertView.findViewById(R.id.tv_pb_page_content);
            LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) itemView.tv_pb_page_content.getLayoutParams(); //取控件textView当前的布局参数
            linearParams1.topMargin = (int) DisplayUtil.heightpx2px(15);
            itemView.tv_pb_page_content.setLayoutParams(linearParams1);
            itemView.tv_pb_page_content.setTextSize(DisplayUtil.px2sp(28));

            itemView.tv_pb_page_number = (TextView) convertView.findViewById(R.id.tv_pb_page_number);
            itemView.tv_pb_page_number.setTextSize(DisplayUtil.px2sp(20));

            itemView.tv_pb_page_time = (TextView) convertView.findViewById(R.id.tv_pb_page_time);
            itemView.tv_pb_page_time.setTextSize(DisplayUtil.px2sp(20));

            // The tag is what the else branch reads back when the row is recycled.
            convertView.setTag(itemView);
        } else {
            itemView = (MyItemView) convertView.getTag();
        }
        // Padding depends on the position, so it is applied to recycled views too
        if (position == 0)
            itemView.ll_pb_page_root.setPadding(
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(10),
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(5));
        else if (position == mData.size() - 1)
            itemView.ll_pb_page_root.setPadding(
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(5),
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(10));
        else
            itemView.ll_pb_page_root.setPadding(
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(5),
                    (int) DisplayUtil.widthpx2px(15),
                    (int) DisplayUtil.heightpx2px(5));
        // Clearing the texts first keeps a recycled row from showing another record's values when
        // the homework is null. The number is one-based, so position 0 shows "1".
        itemView.tv_pb_page_title.setText("");
        itemView.tv_pb_page_content.setText("");
        itemView.tv_pb_page_number.setText("" + (position + 1));
        if (mData != null) {
            final Homework homework = mData.get(position);
            if (homework != null) {
                // TextUtils.isEmpty treats null and "" alike, so both fall back to the default
                // drawable. Setting it explicitly keeps a recycled row from keeping the previous
                // student's avatar.
                String avatarURL = unionLogin.getAvatarURL(homework.user_ID);
                if (!TextUtils.isEmpty(avatarURL)) {
                    ImageCache.displayImage(avatarURL,
                            itemView.civ_pb_page_student,
                            R.drawable.student_default_bg, null, true, 1000l * 60 * 60);
                } else {
                    itemView.civ_pb_page_student.setImageResource(R.drawable.student_default_bg);
                }
                // The title shows the work description, and the second text line shows the
                // student's name.
                itemView.tv_pb_page_title.setText(homework.userWorkDesc);
                itemView.tv_pb_page_content.setText(homework.user_name);
                // GONE rather than INVISIBLE, so the icon's space collapses when there is nothing
                // new.
                if (homework.userworkHasNew) {
                    itemView.iv_pb_page_statu.setVisibility(View.VISIBLE);
                } else {
                    itemView.iv_pb_page_statu.setVisibility(View.GONE);
                }
                // new Date reads user_work_mtime as milliseconds since the epoch. The pattern has
                // two spaces between date and time and is formatted in the default time zone. A
                // new formatter is built on each bind.
                String time = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(homework.user_work_mtime));
                itemView.tv_pb_page_time.setText("更新于 " + time);
            }
        }
        // The same view is returned whether it was inflated or recycled, now bound to this
        // position.
        return convertView;
    }
}
