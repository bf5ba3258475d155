/*
 * Shows live courses as rows in a dialog list. Each new row is inflated once, and DisplayUtil
 * scales its icon, name, time and status views to the screen. Recycled rows reuse the holder
 * stored in the view's tag. Binding only sets the course name, so the time and status views keep
 * whatever the layout gives them.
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
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.List;

/**
 * Each list element must be non-null, because getView reads coursename from it directly.
 */
public class Kecheng_List_Dialog_Adapter extends MyBaseAdapter<LiveCourse> {
	private static Logger Log = Logger.getLogger(Kecheng_List_Dialog_Adapter.class);

	public Kecheng_List_Dialog_Adapter(Context context, List<LiveCourse> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		MyItemView iHolder;
		// Sizing runs only on first inflation, since a recycled view already carries the scaled
		// sizes.
		if (view == null) {
			// 缓存view不存在时，调用xml文件构造需要显示的view
			view = LayoutInflater.from(mContext).inflate(R.layout.lll_kecheng_list_dialog_item, null);
			iHolder = new MyItemView();
			iHolder.lll_kecheng_list_dialog_item_root_rl = (RelativeLayout) view
					.findViewById(R.id.lll_kecheng_list_dialog_item_root_rl);
			// Changes the height in place on the existing params object, so no setLayoutParams
			// call follows.
			iHolder.lll_kecheng_list_dialog_item_root_rl.getLayoutParams().height = (int) DisplayUtil.heightpx2px(120);
			iHolder.lll_kecheng_list_dialog_item_sel_icon_iv = (ImageView) view
					.findViewById(R.id.lll_kecheng_list_dialog_item_sel_icon_iv);
			{
				// The cast requires the icon's parent in the layout to be a RelativeLayout; the
				// scoped blocks let each view reuse the name lp.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iHolder.lll_kecheng_list_dialog_item_sel_icon_iv
						.getLayoutParams();
				lp.width = (int) DisplayUtil.widthpx2px(43);
				lp.height = (int) DisplayUtil.heightpx2px(49);
				lp.leftMargin = (int) DisplayUtil.widthpx2px(46);
				iHolder.lll_kecheng_list_dialog_item_sel_icon_iv.setLayoutParams(lp);
			}
			iHolder.lll_kecheng_list_dialog_item_name_tv = (TextView) view
					.findViewById(R.id.lll_kecheng_list_dialog_item_name_tv);
			iHolder.lll_kecheng_list_dialog_item_name_tv.setTextSize(DisplayUtil.px2sp(30));
			{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iHolder.lll_kecheng_list_dialog_item_name_tv
						.getLayoutParams();
				lp.leftMargin = (int) DisplayUtil.widthpx2px(34);
				lp.topMargin = (int) DisplayUtil.heightpx2px(17);
				iHolder.lll_kecheng_list_dialog_item_name_tv.setLayoutParams(lp);
			}
			iHolder.lll_kecheng_list_dialog_item_time_tv = (TextView) view
					.findViewById(R.id.lll_kecheng_list_dialog_item_time_tv);
			iHolder.lll_kecheng_list_dialog_item_time_tv.setTextSize(DisplayUtil.px2sp(24));
			{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iHolder.lll_kecheng_list_dialog_item_time_tv
						.getLayoutParams();
				lp.topMargin = (int) DisplayUtil.heightpx2px(8);
				iHolder.lll_kecheng_list_dialog_item_time_tv.setLayoutParams(lp);
			}

			// The status label gets scaled text, a left padding and a fixed scaled size with a
			// right margin, but no text is set for it here.
			iHolder.lll_kecheng_list_dialog_item_status_btn_tv = (TextView) view
					.findViewById(R.id.lll_kecheng_list_dialog_item_status_btn_tv);
			iHolder.lll_kecheng_list_dialog_item_status_btn_tv
					.setTextSize(DisplayUtil.px2sp(23));
			iHolder.lll_kecheng_list_dialog_item_status_btn_tv
					.setPadding((int) DisplayUtil.heightpx2px(40), 0, 0, 0);
			{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iHolder.lll_kecheng_list_dialog_item_status_btn_tv
						.getLayoutParams();
				lp.width = (int) DisplayUtil.widthpx2px(130);
				lp.height = (int) DisplayUtil.heightpx2px(55);
				lp.rightMargin = (int) DisplayUtil.widthpx2px(60);
				iHolder.lll_kecheng_list_dialog_item_status_btn_tv.setLayoutParams(lp);
			}

			// The holder is stored on the view so the else branch can recover it without further
			// lookups.
			view.setTag(iHolder);
		} else {
			iHolder = (MyItemView) view.getTag();
		}
		LiveCourse _LiveCourse = mData.get(position);
		// Only the name is bound per position; the time and status views are never filled.
		iHolder.lll_kecheng_list_dialog_item_name_tv.setText(_LiveCourse.coursename);

		return view;
	}

	/**
	 * Caches the five child views that the first inflation looks up.
	 */
	private class MyItemView {
		public RelativeLayout lll_kecheng_list_dialog_item_root_rl = null;
		public ImageView lll_kecheng_list_dialog_item_sel_icon_iv = null;
		public TextView lll_kecheng_list_dialog_item_name_tv = null;
		public TextView lll_kecheng_list_dialog_item_time_tv = null;
		public TextView lll_kecheng_list_dialog_item_status_btn_tv = null;
	}

}
