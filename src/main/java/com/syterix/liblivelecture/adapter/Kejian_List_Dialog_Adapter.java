/*
 * Builds the rows of a dialog list of LiveCourse entries. Each row inflates a fixed item layout
 * and sizes its root, icon and three text views once, when the row view is first created. A
 * recycled row only has its course name rewritten. The view references are cached in a holder
 * stored as the row's tag, so getView expects every convertView it receives to have come from this
 * adapter. The context and the list arrive through MyBaseAdapter's constructor and are read back
 * as mContext and mData.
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
 * Row adapter whose sizing work happens only on inflation and whose per-position work is a single
 * text assignment.
 */
public class Kejian_List_Dialog_Adapter extends MyBaseAdapter<LiveCourse> {
	private static Logger Log = Logger
			.getLogger(Kejian_List_Dialog_Adapter.class);

	public Kejian_List_Dialog_Adapter(Context context,
			List<LiveCourse> datalist) {
		super(context, datalist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView MyItemView = null;
		// All sizing sits inside this branch, so a recycled row keeps the sizes it got when first
		// built, and a change to these numbers affects only newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lll_kejian_list_dialog_item, null);
			MyItemView = new MyItemView();
			MyItemView.lll_kejian_list_dialog_item_root_rl = (RelativeLayout) convertView
					.findViewById(R.id.lll_kejian_list_dialog_item_root_rl);
			// The fixed numbers are fed to DisplayUtil's width and height helpers, so the final
			// pixel sizes follow whatever scaling those helpers apply.
			MyItemView.lll_kejian_list_dialog_item_root_rl.getLayoutParams().width = (int) DisplayUtil
					.widthpx2px(590);
			MyItemView.lll_kejian_list_dialog_item_root_rl.getLayoutParams().height = (int) DisplayUtil
					.heightpx2px(115);
			MyItemView.lll_kejian_list_dialog_item_root_rl.setPadding(
					(int) DisplayUtil.widthpx2px(6),
					(int) DisplayUtil.heightpx2px(6),
					(int) DisplayUtil.widthpx2px(6),
					(int) DisplayUtil.heightpx2px(6));

			MyItemView.lll_kejian_list_dialog_item_icon_iv = (ImageView) convertView
					.findViewById(R.id.lll_kejian_list_dialog_item_icon_iv);
			MyItemView.lll_kejian_list_dialog_item_icon_iv.getLayoutParams().width = (int) DisplayUtil
					.widthpx2px(160);
			MyItemView.lll_kejian_list_dialog_item_icon_iv.getLayoutParams().height = (int) DisplayUtil
					.heightpx2px(90);

			MyItemView.lll_kejian_list_dialog_item_name_tv = (TextView) convertView
					.findViewById(R.id.lll_kejian_list_dialog_item_name_tv);
			MyItemView.lll_kejian_list_dialog_item_name_tv.setTextSize(DisplayUtil
					.px2sp(30));
			// The cast holds only while the name view's parent in the item layout is a
			// RelativeLayout. setLayoutParams is called after editing the margins so the view
			// takes them up.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MyItemView.lll_kejian_list_dialog_item_name_tv
					.getLayoutParams();
			params.leftMargin = (int) DisplayUtil.widthpx2px(23);
			params.topMargin = (int) DisplayUtil.heightpx2px(12);
			MyItemView.lll_kejian_list_dialog_item_name_tv.setLayoutParams(params);

			MyItemView.lll_kejian_list_dialog_item_uploader_tv = (TextView) convertView
					.findViewById(R.id.lll_kejian_list_dialog_item_uploader_tv);
			MyItemView.lll_kejian_list_dialog_item_uploader_tv
					.setTextSize(DisplayUtil.px2sp(24));
			params = (RelativeLayout.LayoutParams) MyItemView.lll_kejian_list_dialog_item_uploader_tv
					.getLayoutParams();
			params.topMargin = (int) DisplayUtil.heightpx2px(6);
			MyItemView.lll_kejian_list_dialog_item_uploader_tv.setLayoutParams(params);

			MyItemView.lll_kejian_list_dialog_item_ppt_btn_tv = (TextView) convertView
					.findViewById(R.id.lll_kejian_list_dialog_item_ppt_btn_tv);
			MyItemView.lll_kejian_list_dialog_item_ppt_btn_tv
					.setTextSize(DisplayUtil.px2sp(18));
			// Only a left padding is set on the button text; the top, right and bottom paddings
			// are zero.
			MyItemView.lll_kejian_list_dialog_item_ppt_btn_tv.setPadding(
					(int) DisplayUtil.heightpx2px(25), 0, 0, 0);
			params = (RelativeLayout.LayoutParams) MyItemView.lll_kejian_list_dialog_item_ppt_btn_tv
					.getLayoutParams();
			params.width = (int) DisplayUtil.widthpx2px(110);
			params.height = (int) DisplayUtil.heightpx2px(60);
			MyItemView.lll_kejian_list_dialog_item_ppt_btn_tv
					.setLayoutParams(params);

			// Storing the holder as the tag lets the else branch skip the findViewById lookups and
			// all of the sizing.
			convertView.setTag(MyItemView);
		} else {
			MyItemView = (MyItemView) convertView.getTag();
		}
		// Only the course name is bound per position; the icon, uploader and button views show
		// what the layout itself defines.
		LiveCourse data = mData.get(position);
		MyItemView.lll_kejian_list_dialog_item_name_tv.setText(data.coursename);

		return convertView;
	}

	/**
	 * Holder for the five row views, filled once per inflated row and reused through the view tag.
	 */
	private class MyItemView {
		public RelativeLayout lll_kejian_list_dialog_item_root_rl = null;
		public ImageView lll_kejian_list_dialog_item_icon_iv = null;
		public TextView lll_kejian_list_dialog_item_name_tv = null;
		public TextView lll_kejian_list_dialog_item_uploader_tv = null;
		public TextView lll_kejian_list_dialog_item_ppt_btn_tv = null;
	}
}
