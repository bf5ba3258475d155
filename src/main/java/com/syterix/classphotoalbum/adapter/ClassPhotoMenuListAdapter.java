/*
 * Adapts a list of ClassPhotoHomePage.MyAppUserGroup entries to rows for a class menu, each
 * labeled with its grade text. The row at mSelect is drawn with the highlight text and background
 * colors, and every other row with white text on a transparent background. Row views are recycled
 * through a tag-stored holder, so sizing is applied only once, when a row is first inflated.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class ClassPhotoMenuListAdapter extends BaseAdapter{
    private static Logger Log = Logger.getLogger(ClassPhotoMenuListAdapter.class);

    /**
     * Read directly by getCount and getItem, so it must be non-null, and callers see the
     * caller-owned list as-is.
     */
    private ArrayList<ClassPhotoHomePage.MyAppUserGroup> mData = null;
    Context mContext = null;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted before any
     * selection is made.
     */
    int mSelect = 0;
    public ClassPhotoMenuListAdapter(Context context,ArrayList<ClassPhotoHomePage.MyAppUserGroup> _mData){
        mData = _mData;
        mContext = context;
    }
    /**
     * Refreshes only when the selection actually changes, avoiding a needless redraw when the same
     * row is picked again.
     */
    public void changeSelected(int _select){

        if(_select != mSelect){
            mSelect = _select;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ClassPhotoHomePage.MyAppUserGroup getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItemView myItemView;
        // Margins, sizes and text size are set only on inflate; a recycled row keeps the layout
        // params it was given then.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.class_photo_list_item, null);
            myItemView = new MyItemView();
            myItemView.cpli_root_rl = (RelativeLayout) convertView.findViewById(R.id.cpli_root_rl);
            myItemView.iv_ec_item1 = (ImageView) convertView.findViewById(R.id.iv_ec_item1);
            // This image is hidden for every row, even though it is still sized below.
            myItemView.iv_ec_item1.setVisibility(View.GONE);
            myItemView.iv_ec_item = (ImageView) convertView.findViewById(R.id.iv_ec_item);


            myItemView.tv_ec_item1 = (TextView) convertView.findViewById(R.id.tv_ec_item1);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) myItemView.iv_ec_item.getLayoutParams();
            ll.setMargins((int) DisplayUtil.widthpx2px(16), 0,(int) DisplayUtil.widthpx2px(16), 0);
            myItemView.iv_ec_item.setLayoutParams(ll);
            myItemView.tv_ec_item1.setTextSize(DisplayUtil.px2sp(27));

            RelativeLayout.LayoutParams tv = (RelativeLayout.LayoutParams) myItemView.tv_ec_item1.getLayoutParams();
            tv.rightMargin = (int) DisplayUtil.widthpx2px(16);
            tv.leftMargin = (int) DisplayUtil.widthpx2px(16);
            // Mutates the same params object as tv, so the 100 height survives the setLayoutParams
            // call that follows.
            myItemView.tv_ec_item1.getLayoutParams().height = (int) DisplayUtil.heightpx2px(100);
            myItemView.tv_ec_item1.setLayoutParams(tv);

            myItemView.iv_ec_item1.setScaleType(ImageView.ScaleType.FIT_XY);
            myItemView.iv_ec_item1.getLayoutParams().width = (int) DisplayUtil.widthpx2px(80);
            myItemView.iv_ec_item1.getLayoutParams().height = (int) DisplayUtil.heightpx2px(80);
            RelativeLayout.LayoutParams iv1 = (RelativeLayout.LayoutParams) myItemView.iv_ec_item1.getLayoutParams();
            iv1.setMargins((int) DisplayUtil.widthpx2px(16),(int) DisplayUtil.heightpx2px(16),(int) DisplayUtil.widthpx2px(16),(int) DisplayUtil.heightpx2px(16));
            myItemView.iv_ec_item1.setLayoutParams(iv1);

            convertView.setTag(myItemView);
        } else {
            myItemView = (MyItemView) convertView.getTag();
        }

        ClassPhotoHomePage.MyAppUserGroup myAppUserGroup = getItem(position);
        // Clears text left over from a recycled row, so a null group shows an empty label.
        myItemView.tv_ec_item1.setText(null);
        if(null!=myAppUserGroup){
            // The label joins the grade and display order with no separator. For example, grade
            // "3" and order "2" give "32"; if both are empty, the label is "".
            String _grade = "";
            if(myAppUserGroup.appUserGroup != null){
                if(!TextUtils.isEmpty(myAppUserGroup.appUserGroup.group_class_grade)){
                    _grade = myAppUserGroup.appUserGroup.group_class_grade;
                }
                if(!TextUtils.isEmpty(myAppUserGroup.appUserGroup.group_class_displayorder)){
                    _grade = _grade + myAppUserGroup.appUserGroup.group_class_displayorder;
                }
            }
            myItemView.tv_ec_item1.setText(_grade);
        }

        // The color is reapplied on every bind because recycled rows may carry the other state.
        if(mSelect == position){
            myItemView.tv_ec_item1.setTextColor(mContext.getResources().getColor(R.color.cpml_item_tv_color));
            myItemView.cpli_root_rl.setBackgroundColor(mContext.getResources().getColor(R.color.cpml_item_bg_color));
        }else {
            myItemView.tv_ec_item1.setTextColor(mContext.getResources().getColor(R.color.white));
            myItemView.cpli_root_rl.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Caches row views in the convertView tag so getView avoids repeated findViewById calls.
     */
    private class MyItemView {
        public RelativeLayout cpli_root_rl = null;
        public ImageView iv_ec_item1 = null;
        public TextView tv_ec_item1 = null;
        public ImageView iv_ec_item = null;
    }
}
