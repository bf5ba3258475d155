/*
 * Shows a list of CourseWare entries as rows, each with a poster image, a type badge (icon plus
 * label) and a name. A non-null category array switches every colour choice from the _org
 * resources to the _gre ones; the array's contents are never read here. getView inflates and sizes
 * a row once and keeps its views in a MyItemView tag. On each call it picks one branch, first by
 * objectName matching one of two fixed folder names or the current user's id followed by a slash,
 * and only then by coursewareType. Posters come from fixed drawables or from ImageCache, using a
 * URL from the entry itself or from its last attached file.
 */
package com.syterix.libinteractivewatch.adapter;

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

import com.syterix.aqua.object.aquaObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

public class CourseWareListAdapter extends BaseAdapter
{
    private Context mContext = null;
    private ArrayList<CourseWare> mData = null;
    /**
     * Only checked for null: non-null selects the _gre drawables and colour, null the _org ones.
     */
    private String[] courseCategory = null;
    /**
     * getView reads its userId, so it must be non-null whenever an entry's objectName matches
     * neither fixed folder name.
     */
    TifUser tifUser = null;

    public CourseWareListAdapter(Context pContext, TifUser tifUser,
            ArrayList<CourseWare> pData, String[] pCourseCategory)
    {
        super();
        mContext = pContext;
        this.tifUser = tifUser;
        mData = pData;
        courseCategory = pCourseCategory;
    }

    @Override
    public int getCount()
    {
        // A null list and an empty list both give 0 rows.
        if (mData != null && mData.size() > 0)
            return mData.size();
        else
            return 0;
    }

    @Override
    public CourseWare getItem(int arg0)
    {
        // Returns null for a null list or a position at or past the end; getView then leaves the
        // row's texts blank.
        if (mData != null && mData.size() > 0 && arg0 < mData.size())
            return mData.get(arg0);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        // The id is the position, so it changes when entries move.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyItemView item;
        // Runs only for a new row. Sizes, paddings, badge background, text colour and text sizes
        // are all set once here and carried along when the row is recycled.
        if (convertView == null)
        {
            // Inflated with no parent. The casts below require the spacer and type icon to sit in
            // LinearLayouts, and the poster and type box to sit in a RelativeLayout.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.liw_course_ware_list_item, null);
            item = new MyItemView();

            item.liw_cwli_space_v = convertView
                    .findViewById(R.id.liw_cwli_space_v);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.liw_cwli_space_v
                    .getLayoutParams();
            layoutParams.height = (int) DisplayUtil.heightpx2px(18);
            item.liw_cwli_space_v.setLayoutParams(layoutParams);

            item.root_rl = (RelativeLayout) convertView
                    .findViewById(R.id.liw_cwli_root_rl);
            // The row's colour set is fixed at inflation. This holds because courseCategory is
            // only set in the constructor, so a recycled row never needs recolouring.
            if (courseCategory != null)
                item.root_rl
                        .setBackgroundResource(R.drawable.liw_cwli_root_border_bg_gre);
            else
                item.root_rl
                        .setBackgroundResource(R.drawable.liw_cwli_root_border_bg_org);

            item.root_rl
                    .setPadding(
                            0,
                            (int) DisplayUtil.heightpx2px(11),
                            0,
                            (int) DisplayUtil
                                    .heightpx2px(11));

            item.poster_iv = (ImageView) convertView
                    .findViewById(R.id.liw_cwli_poster_iv);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) item.poster_iv
                    .getLayoutParams();
            rLayoutParams.width = (int) DisplayUtil.widthpx2px(162);
            rLayoutParams.height = (int) DisplayUtil.heightpx2px(92);
            rLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(7);
            rLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(22);
            item.poster_iv.setLayoutParams(rLayoutParams);

            item.typeRoot_ll = (LinearLayout) convertView
                    .findViewById(R.id.liw_cwli_typeRoot_ll);
            if (courseCategory != null)
                item.typeRoot_ll
                        .setBackgroundResource(R.drawable.liw_cwli_type_border_bg_gre);
            else
                item.typeRoot_ll
                        .setBackgroundResource(R.drawable.liw_cwli_type_border_bg_org);
            item.typeRoot_ll
                    .setPadding(
                            (int) DisplayUtil.widthpx2px(17),
                            (int) DisplayUtil.heightpx2px(7),
                            (int) DisplayUtil
                                    .widthpx2px(17),
                            (int) DisplayUtil.heightpx2px(7));
            rLayoutParams = (RelativeLayout.LayoutParams) item.typeRoot_ll
                    .getLayoutParams();
            rLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(7);
            rLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(7);
            item.typeRoot_ll.setLayoutParams(rLayoutParams);

            item.typeIcon_iv = (ImageView) convertView
                    .findViewById(R.id.liw_cwli_typeIcon_iv);
            LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) item.typeIcon_iv
                    .getLayoutParams();
            lLayoutParams.width = (int) DisplayUtil.widthpx2px(17);
            lLayoutParams.height = (int) DisplayUtil.heightpx2px(19);
            lLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(7);
            item.typeIcon_iv.setLayoutParams(lLayoutParams);

            item.typeName_tv = (TextView) convertView
                    .findViewById(R.id.liw_cwli_typeName_tv);
            // getColor(int) on Resources is deprecated on newer API levels but still returns the
            // colour.
            if (courseCategory != null)
                item.typeName_tv.setTextColor(mContext.getResources().getColor(
                        R.color.liw_cwli_type_name_color_gre));
            else
                item.typeName_tv.setTextColor(mContext.getResources().getColor(
                        R.color.liw_cwli_type_name_color_org));
            item.typeName_tv.setTextSize(DisplayUtil.px2sp(18));

            item.courseWareName_tv = (TextView) convertView
                    .findViewById(R.id.liw_cwli_courseWareName_tv);
            item.courseWareName_tv.setTextSize(DisplayUtil.px2sp(30));
            convertView.setTag(item);
        }
        else
        {
            item = (MyItemView) convertView.getTag();
        }
        // Only the texts are reset here, because every branch below sets both the poster and the
        // type icon itself. The name is reset to a single space, not null.
        item.typeName_tv.setText(null);
        item.courseWareName_tv.setText(" ");
        CourseWare bean = getItem(position);
        // A null entry or an empty objectName skips every branch, so the row keeps the reset
        // texts.
        if (bean != null && !TextUtils.isEmpty(bean.objectName))
        {
            CourseWareFile courseWareFile = null;
            // courseWareFile is the last element of the entry's file list, or null when the list
            // is missing or empty. Elements must be CourseWareFile or the cast throws.
            if (bean.list != null)
            {
                ArrayList<aquaObject> pList = bean.list.getList();
                if (pList != null && pList.size() > 0)
                    courseWareFile = (CourseWareFile) pList.get(pList.size() - 1);
            }
            // Branch order matters: the folder-name checks come before the type checks. An entry
            // whose objectName is "teachernotes/" takes this branch whatever its coursewareType.
            // compareTo(...) == 0 is the same test as equals.
            if (bean.objectName.compareTo("teachernotes/") == 0)
            {
                // Shows the last file's thumbnail when there is a file, otherwise the default
                // drawable directly.
                if (courseWareFile != null)
                {
                    ImageCache
                            .displayImage(
                                    courseWareFile.getThumbnailURL(),
                                    item.poster_iv,
                                    R.drawable.liw_cwli_other_default_bg);
                }
                else
                {
                    item.poster_iv.setImageResource(R.drawable.liw_cwli_other_default_bg);
                }
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_emphasis_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_emphasis_icon_org);
                item.typeName_tv.setText("重点");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else if (bean.objectName.compareTo("studentnotes/") == 0)
            {
                if (courseWareFile != null)
                {
                    ImageCache
                            .displayImage(
                                    courseWareFile.getThumbnailURL(),
                                    item.poster_iv,
                                    R.drawable.liw_cwli_other_default_bg);
                    // With a file, the name comes from that file's fileName; without one, from
                    // coursewareName.
                    item.courseWareName_tv.setText(courseWareFile.fileName);
                }
                else
                {
                    item.poster_iv.setImageResource(R.drawable.liw_cwli_other_default_bg);
                    item.courseWareName_tv.setText(bean.coursewareName);
                }

                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_org);
                item.typeName_tv.setText("分享");
            }
            else if (bean.objectName.compareTo(tifUser.userId + "/") == 0)
            {
                // Reached when objectName equals the user id plus a slash; a userId of 42 matches
                // "42/". This branch shows a fixed name instead of coursewareName.
                if (courseWareFile != null)
                {
                    ImageCache
                            .displayImage(
                                    courseWareFile.getThumbnailURL(),
                                    item.poster_iv,
                                    R.drawable.liw_cwli_other_default_bg);
                }
                else
                {
                    item.poster_iv.setImageResource(R.drawable.liw_cwli_other_default_bg);
                }
                item.courseWareName_tv.setText("我的笔记");
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_notes_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_notes_icon_org);
                item.typeName_tv.setText("笔记");
            }
            else if (bean.coursewareType == 3)// 附件
            {
                // This type loads no image and always shows a fixed drawable. Its icon is the
                // generic one, shared with the second folder branch, type 4 and the fallback.
                item.poster_iv
                        .setImageResource(R.drawable.liw_cwli_fujian_default_bg);
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_org);
                item.typeName_tv.setText("附件");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else if (bean.coursewareType == 4)// ppt
            {
                // Fixed drawable only, no loading, as for type 3.
                item.poster_iv
                        .setImageResource(R.drawable.liw_cwli_ppt_default_bg);
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_org);
                item.typeName_tv.setText("PPT");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else if (bean.coursewareType == 1)// 图片
            {
                // Types 1 and 2 load the entry's own cover thumbnail rather than anything from its
                // files.
                ImageCache.displayImage(bean.getCoverThumbnailURL(),
                        item.poster_iv, R.drawable.liw_cwli_other_default_bg);
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_pic_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_pic_icon_org);
                item.typeName_tv.setText("图片");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else if (bean.coursewareType == 2)// 视频
            {
                ImageCache.displayImage(bean.getCoverThumbnailURL(),
                        item.poster_iv, R.drawable.liw_cwli_other_default_bg);
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_video_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_video_icon_org);
                item.typeName_tv.setText("视频");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else if (bean.coursewareType == 6)// 单词卡
            {
                // Type 6 loads the last file's full URL from getURL, not its thumbnail.
                if (courseWareFile != null)
                {
                    ImageCache
                            .displayImage(
                                    courseWareFile.getURL(),
                                    item.poster_iv,
                                    R.drawable.liw_cwli_other_default_bg);
                }
                else
                {
                    item.poster_iv.setImageResource(R.drawable.liw_cwli_other_default_bg);
                }
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_word_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_word_icon_org);
                item.typeName_tv.setText("单词卡");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
            else
            {
                // Any other coursewareType, such as 0 or 5, gets the default poster, the generic
                // icon and the fallback label.
                item.poster_iv
                        .setImageResource(R.drawable.liw_cwli_other_default_bg);
                if (courseCategory != null)
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_gre);
                else
                    item.typeIcon_iv
                            .setImageResource(R.drawable.liw_cwli_type_icon_org);
                item.typeName_tv.setText("其他");
                item.courseWareName_tv.setText(bean.coursewareName);
            }
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated row. It is stored as the row's tag so getView can
     * reuse them without looking them up again.
     */
    class MyItemView
    {
        public RelativeLayout root_rl = null;

        public ImageView poster_iv = null;
        public LinearLayout typeRoot_ll = null;
        public ImageView typeIcon_iv = null;
        public TextView typeName_tv = null;
        public TextView courseWareName_tv = null;
        public View liw_cwli_space_v = null;
    }
}
