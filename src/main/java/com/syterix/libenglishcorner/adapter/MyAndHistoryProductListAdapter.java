/*
 * Shows a list of MyProduct purchases as cards, each with a title, a code, a purchased count, a
 * remaining count, a validity period and, on one tab, a status badge. getView inflates a card
 * once, scales every margin, height and text size through DisplayUtil, colours it by tabIndex and
 * caches its views in a MyItemView tag. On every call it then sets edge padding by position and
 * rebinds the text. setTabIndex must be called before rows are first inflated, because colours are
 * chosen only at inflation, while the badge reads tabIndex on every bind. dateFormat turns the
 * stored timestamps into the short form shown on the validity line.
 */
package com.syterix.libenglishcorner.adapter;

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

import com.syterix.libenglishcorner.R;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyAndHistoryProductListAdapter extends BaseAdapter {
    /**
     * A single static logger is shared by all instances; getView writes to it on every bind.
     */
    private static Logger Log = Logger.getLogger(MyAndHistoryProductListAdapter.class);

    private Context mContext = null;
    private ArrayList<MyProduct> mData = null;
    /**
     * 0 selects the normal colour scheme and hides the badge; 1 selects the "_read" and "_old"
     * resources and shows the badge; any other value leaves the layout's own colours and the badge
     * as they are.
     */
    private int tabIndex = 0;

    public MyAndHistoryProductListAdapter(Context mContext, ArrayList<MyProduct> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so the list shows nothing rather
        // than failing.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public MyProduct getItem(int index) {
        // Returns null instead of throwing when the list is null or empty, or when the index is at
        // or past its end; getView checks for this null before binding any text.
        if (mData != null && mData.size() > 0) {
            if (index < mData.size()) {
                return mData.get(index);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fires once for each row bound, so scrolling logs a line per row that comes into view.
        Log.info("getView");
        MyItemView maoep_item_view;
        // A new card is built only when no recycled view is offered; otherwise the cached holder
        // is reused and none of the sizing below is repeated.
        if (convertView == null) {
            //item的布局
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_exercise_pack_page, null);
            //声明变量
            maoep_item_view = new MyItemView();
            //初始化view
            {
                //根Layout (relativelayout
                maoep_item_view.maoep_rl_root_1 = (RelativeLayout) convertView.findViewById(R.id.maoep_rl_root_1);
                (maoep_item_view.maoep_rl_root_1).getLayoutParams().height = (int) DisplayUtil.heightpx2px(266);
                //大根layout (relativelayout)
                maoep_item_view.maoep_rl_root = (RelativeLayout) convertView.findViewById(R.id.maoep_rl_root);

                //根Layout (linearlayout) (白色box
                maoep_item_view.maoep_ll_root = (LinearLayout) convertView.findViewById(R.id.maoep_ll_root);
                // The white box's params are cast to RelativeLayout.LayoutParams, so it must stay
                // a direct child of a RelativeLayout in the layout. Its margins are 46 design
                // pixels left and right and 23 top and 30 bottom, scaled along width and height
                // separately.
                RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) maoep_item_view.maoep_ll_root.getLayoutParams();
                tempLayoutParams.setMargins((int) DisplayUtil.widthpx2px(46), (int) DisplayUtil.heightpx2px(23), (int) DisplayUtil.widthpx2px(46), (int) DisplayUtil.heightpx2px(30));
                maoep_item_view.maoep_ll_root.setLayoutParams(tempLayoutParams);

                //上部分Layout （relativeLayout）
                maoep_item_view.maoep_rl_top = (RelativeLayout) convertView.findViewById(R.id.maoep_rl_top);
                // The top area's params are cast to LinearLayout.LayoutParams, so it must sit
                // inside the LinearLayout box. It is given a height of 65 with a gap of 12 below
                // it.
                LinearLayout.LayoutParams tempLayoutParams1 = (LinearLayout.LayoutParams) maoep_item_view.maoep_rl_top.getLayoutParams();
                tempLayoutParams1.height = (int) DisplayUtil.heightpx2px(65);
                tempLayoutParams1.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                maoep_item_view.maoep_rl_top.setLayoutParams(tempLayoutParams1);

                //标题1
                maoep_item_view.maoep_tv_1 = (TextView) convertView.findViewById(R.id.maoep_tv_1);
                // Text sizes here and below are design pixels converted to sp through
                // DisplayUtil.px2sp.
                maoep_item_view.maoep_tv_1.setTextSize(DisplayUtil.px2sp(36));

                //分割线
                maoep_item_view.maoep_v_line = convertView.findViewById(R.id.maoep_v_line);
                (maoep_item_view.maoep_v_line).getLayoutParams().height = (int) DisplayUtil.heightpx2px(2);

                //标题2
                maoep_item_view.maoep_tv_2 = (TextView) convertView.findViewById(R.id.maoep_tv_2);
                maoep_item_view.maoep_tv_2.setTextSize(DisplayUtil.px2sp(22));

                //中部分Layout （relativeLayout）
                maoep_item_view.maoep_rl_mid = (RelativeLayout) convertView.findViewById(R.id.maoep_rl_mid);
                // The middle band gets a fixed scaled height of 90, which the count texts below
                // are placed within.
                LinearLayout.LayoutParams tempLayoutParams2 = (LinearLayout.LayoutParams) maoep_item_view.maoep_rl_mid.getLayoutParams();
                tempLayoutParams2.height = (int) DisplayUtil.heightpx2px(90);
                maoep_item_view.maoep_rl_mid.setLayoutParams(tempLayoutParams2);

                //购买数量
                maoep_item_view.maoep_tv_3 = (TextView) convertView.findViewById(R.id.maoep_tv_3);
                maoep_item_view.maoep_tv_3.setTextSize(DisplayUtil.px2sp(66));
                // The purchased count uses the same 12-unit bottom margin as tv_4, tv_6 and tv_8.
                RelativeLayout.LayoutParams tempLayoutParams3 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_tv_3.getLayoutParams();
                tempLayoutParams3.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                maoep_item_view.maoep_tv_3.setLayoutParams(tempLayoutParams3);

                //购买字体
                maoep_item_view.maoep_tv_4 = (TextView) convertView.findViewById(R.id.maoep_tv_4);
                maoep_item_view.maoep_tv_4.setTextSize(DisplayUtil.px2sp(19));
                RelativeLayout.LayoutParams tempLayoutParams4 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_tv_4.getLayoutParams();
                tempLayoutParams4.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                maoep_item_view.maoep_tv_4.setLayoutParams(tempLayoutParams4);

                //有效时间
                maoep_item_view.maoep_tv_5 = (TextView) convertView.findViewById(R.id.maoep_tv_5);
                maoep_item_view.maoep_tv_5.setTextSize(DisplayUtil.px2sp(24));

                //余次
                maoep_item_view.maoep_tv_6 = (TextView) convertView.findViewById(R.id.maoep_tv_6);
                maoep_item_view.maoep_tv_6.setTextSize(DisplayUtil.px2sp(24));
                RelativeLayout.LayoutParams tempLayoutParams6 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_tv_6.getLayoutParams();
                tempLayoutParams6.leftMargin = (int) DisplayUtil.widthpx2px(35);
                tempLayoutParams6.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                maoep_item_view.maoep_tv_6.setLayoutParams(tempLayoutParams6);

                //剩余次数
                maoep_item_view.maoep_tv_7 = (TextView) convertView.findViewById(R.id.maoep_tv_7);
                maoep_item_view.maoep_tv_7.setTextSize(DisplayUtil.px2sp(37));
                // The remaining count has 15 units of margin on each side and a bottom margin of
                // only 4.
                RelativeLayout.LayoutParams tempLayoutParams7 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_tv_7.getLayoutParams();
                tempLayoutParams7.leftMargin = (int) DisplayUtil.widthpx2px(15);
                tempLayoutParams7.rightMargin = (int) DisplayUtil.widthpx2px(15);
                tempLayoutParams7.bottomMargin = (int) DisplayUtil.heightpx2px(4);
                maoep_item_view.maoep_tv_7.setLayoutParams(tempLayoutParams7);

                //购买字体
                maoep_item_view.maoep_tv_8 = (TextView) convertView.findViewById(R.id.maoep_tv_8);
                maoep_item_view.maoep_tv_8.setTextSize(DisplayUtil.px2sp(19));
                RelativeLayout.LayoutParams tempLayoutParams8 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_tv_8.getLayoutParams();
                tempLayoutParams8.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                maoep_item_view.maoep_tv_8.setLayoutParams(tempLayoutParams8);

                //覆盖图
                maoep_item_view.maoep_iv_statue = (ImageView) convertView.findViewById(R.id.maoep_iv_statue);
                // Both sides of the badge are 117 design pixels but are scaled along different
                // axes, so it stays square only when the width and height scale factors match.
                RelativeLayout.LayoutParams tempLayoutParams9 = (RelativeLayout.LayoutParams) maoep_item_view.maoep_iv_statue.getLayoutParams();
                tempLayoutParams9.rightMargin = (int) DisplayUtil.widthpx2px(42);
                tempLayoutParams9.topMargin = (int) DisplayUtil.heightpx2px(27);
                tempLayoutParams9.height = (int) DisplayUtil.heightpx2px(117);
                tempLayoutParams9.width = (int) DisplayUtil.widthpx2px(117);
                maoep_item_view.maoep_iv_statue.setLayoutParams(tempLayoutParams9);

            }

            //颜色与布局根据tab的不同而不同初始化
            {
                // Colours are applied only here, at inflation, so a recycled card keeps the scheme
                // of the tab that was active when it was built.
                if (this.tabIndex == 0){
                    maoep_item_view.maoep_rl_root_1.setBackgroundResource(R.drawable.maoep_root_bg);
                    maoep_item_view.maoep_v_line.setBackgroundResource(R.drawable.maoep_line_bg);
                    maoep_item_view.maoep_tv_1.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_1_normal));
                    maoep_item_view.maoep_tv_2.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_normal));
                    maoep_item_view.maoep_tv_3.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_normal));
                    maoep_item_view.maoep_tv_4.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_1_normal));
                    maoep_item_view.maoep_tv_5.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_1_normal));
                    maoep_item_view.maoep_tv_6.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_normal));
                    maoep_item_view.maoep_tv_7.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_1_normal));
                    maoep_item_view.maoep_tv_8.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_1_normal));
                } else if (this.tabIndex == 1){
                    maoep_item_view.maoep_rl_root_1.setBackgroundResource(R.drawable.maoep_root_bg_read);
                    maoep_item_view.maoep_v_line.setBackgroundResource(R.drawable.maoep_line_bg_read);
                    maoep_item_view.maoep_tv_1.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_2.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_3.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_4.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_5.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_6.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_7.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                    maoep_item_view.maoep_tv_8.setTextColor(mContext.getResources().getColor(R.color.maoep_tv_1_2_old));
                }
            }

            // Storing the holder as the tag lets the else branch below fetch it without repeating
            // the lookups.
            convertView.setTag(maoep_item_view);
        } else {
            maoep_item_view = (MyItemView) convertView.getTag();
        }

        //边缘动态padding
        {//对第一个设置
            // Padding is set on every bind because it depends on position. For example, with 5
            // rows, row 0 gets 24 top and 12 bottom, row 4 gets 12 top and 24 bottom, and rows 1
            // to 3 get 12 on both sides. With a single row only the first branch runs.
            if (position == 0){
                maoep_item_view.maoep_rl_root.setPadding(0, (int) DisplayUtil.heightpx2px(24), 0, (int) DisplayUtil.heightpx2px(12));
            }else if (position == mData.size() - 1){
                maoep_item_view.maoep_rl_root.setPadding(0, (int) DisplayUtil.heightpx2px(12), 0, (int) DisplayUtil.heightpx2px(24));
            }else{//其他统一
                maoep_item_view.maoep_rl_root.setPadding(0, (int) DisplayUtil.heightpx2px(12), 0, (int) DisplayUtil.heightpx2px(12));
            }
        }

        //显示文本
        {
            // If getItem returns null, nothing below is rebound and a recycled card keeps its
            // previous text.
            MyProduct maProduct = this.getItem(position);
            if (maProduct != null){
                Product product = maProduct.product;
                // Both times must be present for the validity line to be shown; otherwise it is
                // cleared, so a recycled card does not keep old dates.
                if (!TextUtils.isEmpty(maProduct.effective_time) && !TextUtils.isEmpty(maProduct.expire_time)){
                    maoep_item_view.maoep_tv_5.setText("有效时间：" + dateFormat(maProduct.effective_time) + " － " + dateFormat(maProduct.expire_time));
                }else{
                    maoep_item_view.maoep_tv_5.setText("");
                }

                if (product != null){
                    // Title and code are set only when present; unlike the validity line, they are
                    // not cleared when missing.
                    if (!TextUtils.isEmpty(product.title)){
                        maoep_item_view.maoep_tv_1.setText(product.title);
                    }
                    if (product.metadata != null && !TextUtils.isEmpty(product.metadata.ext_id)){
                        maoep_item_view.maoep_tv_2.setText("编号: " + product.metadata.ext_id);
                    }
                    //总次数与剩余次数
                    maoep_item_view.maoep_tv_3.setText((product.quota > 0 ? product.quota : 0) + "");
                    // Remaining is the quota, clamped to at least 0, minus the used count. Quota
                    // 10 with 3 used shows "10" and "7". A quota of -1 counts as 0, so with 2 used
                    // it shows "0" and "-2".
                    maoep_item_view.maoep_tv_7.setText(((product.quota > 0 ? product.quota : 0) - maProduct.product_used_quota) + "");

                    {
                        // On tab 1 the badge depends on the remaining count computed as above:
                        // exactly 0 picks maoep_used_bg, and any other value picks
                        // maoep_overdue_bg. For example, 10 used of 10 gives the first, and 3 used
                        // of 10 gives the second.
                        if (this.tabIndex == 1){
                            if (((product.quota > 0 ? product.quota : 0) - maProduct.product_used_quota) == 0){
                                maoep_item_view.maoep_iv_statue.setImageResource(R.drawable.maoep_used_bg);
                            } else {
                                maoep_item_view.maoep_iv_statue.setImageResource(R.drawable.maoep_overdue_bg);
                            }
                            maoep_item_view.maoep_iv_statue.setVisibility(View.VISIBLE);
                        } else if (this.tabIndex == 0) {
                            maoep_item_view.maoep_iv_statue.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }

        return convertView;
    }

    /**
     * Parses a timestamp with a literal T between date and time and a numeric zone offset such as
     * +0800, then formats it as year.month.day. The output uses the device's default time zone, so
     * the shown day can differ from the day written in the input near midnight. On a parse failure
     * it prints the stack trace and returns "", which leaves a blank on that side of the dash.
     */
    public String dateFormat(String oldDate){
        String date = "";

        try {
            SimpleDateFormat temp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dateTemp = temp.parse(oldDate);
            SimpleDateFormat next = new SimpleDateFormat("yyyy.MM.dd");
            date = next.format(dateTemp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A holder for the views of one card; its fields are filled once per inflation and read back
     * through the view's tag.
     */
    class MyItemView {
        public RelativeLayout maoep_rl_root = null;
        public RelativeLayout maoep_rl_root_1 = null;
        public LinearLayout maoep_ll_root = null;

        public RelativeLayout maoep_rl_top = null;
        public TextView maoep_tv_1 = null;
        public TextView maoep_tv_2 = null;

        public View maoep_v_line = null;

        public RelativeLayout maoep_rl_mid = null;
        public TextView maoep_tv_3 = null;
        public TextView maoep_tv_4 = null;
        public TextView maoep_tv_5 = null;
        public TextView maoep_tv_6 = null;
        public TextView maoep_tv_7 = null;
        public TextView maoep_tv_8 = null;

        public ImageView maoep_iv_statue = null;
    }

}
