/*
 * Feeds a list view with one row per Homework entry, showing the submitter's avatar, the work
 * description as title, the user name, a one-based row number, a badge for new work and a
 * formatted modification time. getCount and getItem guard against a null or empty list. getView
 * inflates a row once, sizes its children through DisplayUtil scaling and caches them in a
 * MyItemView holder stored as the view's tag. Recycled rows skip that setup and are only refilled
 * from mData. Avatar URLs come from the UnionLogin instance given to the constructor.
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

public class AlreadyListAdapter extends BaseAdapter {
	
	private static final Logger Log = Logger.getLogger(AlreadyListAdapter.class); 

	public Context mContext = null;
	/**
	 * Holds the caller's list by reference, so getCount reflects its current size whenever the
	 * list view asks.
	 */
	public List<Homework> mData = null; 
	UnionLogin unionLogin = null; 
	public AlreadyListAdapter(Context context,UnionLogin ul, List<Homework> data) {
		mContext = context; 
		unionLogin = ul;
		mData = data;
	}

	@Override
	public int getCount() { 
		// A null or empty list yields 0, so the list view shows no rows.
		if (mData != null && mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mData != null && mData.size() > 0) {
			// Positions past the end return null instead of throwing.
			if (position < mData.size()) {
				return mData.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) { 
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.info("getView position="+position);
		final MyItemView holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.already_list_item, null);
			holder = new MyItemView();
			
			holder.ll_pb_page_root = (RelativeLayout) convertView.findViewById(R.id.ll_pb_page_root1);
			// Padding depends on the position of the row that first inflates this view. The top
			// row gets 10 above and 5 below, the last row gets 5 and 10, and the others get 5 and
			// 5, all in DisplayUtil's scaled units, so two adjacent rows together leave 10 between
			// them. With a single item, position 0 matches first and the row gets 10 and 5.
			if(position==0){
				holder.ll_pb_page_root.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(10), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(5));
			}else if(position==mData.size()-1){
				holder.ll_pb_page_root.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(10));
			}else{
				holder.ll_pb_page_root.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(5));
			}
			
			
			holder.civ_pb_page_student = (CircleImageView) convertView.findViewById(R.id.civ_pb_page_student1);
			// The avatar is fixed at 110 by 110 scaled units, with margins of 10 horizontally and
			// 12 vertically; the cast requires the avatar's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) holder.civ_pb_page_student.getLayoutParams();
			params1.setMargins((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(12),(int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(12));
			params1.height=(int) DisplayUtil.heightpx2px(110);
			params1.width = (int) DisplayUtil.widthpx2px(110);
			holder.civ_pb_page_student.setLayoutParams(params1);
			
			holder.ll_pb_page_txt_root = (LinearLayout) convertView.findViewById(R.id.ll_pb_page_txt_root1);
			holder.ll_pb_page_txt_root.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(20), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(20));
			
			holder.iv_pb_page_statu1 = (ImageView) convertView.findViewById(R.id.iv_pb_page_statu1);
			holder.iv_pb_page_statu1.setPadding(0,(int) DisplayUtil.heightpx2px(3),(int) DisplayUtil.widthpx2px(5),0);
			
			holder.tv_pb_page_title = (TextView) convertView.findViewById(R.id.tv_pb_page_title1);
			// Text sizes go through DisplayUtil.px2sp: 32 for the title, 28 for the name, and 20
			// for both the number and the time.
			holder.tv_pb_page_title.setTextSize(DisplayUtil.px2sp(32));
			
			holder.tv_pb_page_content = (TextView) convertView.findViewById(R.id.tv_pb_page_content1);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) holder.tv_pb_page_content.getLayoutParams();
			params2.topMargin=(int) DisplayUtil.heightpx2px(15);
			holder.tv_pb_page_content.setLayoutParams(params2);
			holder.tv_pb_page_content.setTextSize(DisplayUtil.px2sp(28));
			
			
			holder.tv_pb_page_number = (TextView) convertView.findViewById(R.id.tv_pb_page_number1);
			holder.tv_pb_page_number.setTextSize(DisplayUtil.px2sp(20));
			holder.tv_pb_page_time = (TextView) convertView.findViewById(R.id.tv_pb_page_time1);
			holder.tv_pb_page_time.setTextSize(DisplayUtil.px2sp(20));
			// Storing the holder as the tag lets recycled views skip all of the lookups and sizing
			// above.
			convertView.setTag(holder);
		} else {
			holder = (MyItemView) convertView.getTag();
			
		}
		// Title and name are cleared first, so a recycled row holding a null entry does not keep
		// the previous item's text.
		holder.tv_pb_page_title.setText("");
		holder.tv_pb_page_content.setText("");
		// Numbers are one-based: position 0 shows 1.
		holder.tv_pb_page_number.setText("" + (position+1));
		if (mData != null) {
			Homework ebook = mData.get(position);
			if (ebook != null) {
				// The avatar URL is looked up from the entry's user id. An empty result falls back
				// to the default drawable, which is also passed to ImageCache.displayImage.
				String thumbnailUrl = unionLogin.getAvatarURL(ebook.user_ID);
				
				if (!TextUtils.isEmpty(thumbnailUrl)) {
					ImageCache.displayImage(thumbnailUrl,holder.civ_pb_page_student,
							R.drawable.student_default_bg,null,false,3600*1000L);
				} else {
					holder.civ_pb_page_student.setImageResource(R.drawable.student_default_bg);
				}
				
				holder.tv_pb_page_title.setText(ebook.userWorkDesc);
				holder.tv_pb_page_content.setText(ebook.user_name);
				
				// Both branches set visibility, so a recycled row never keeps a badge from its
				// earlier item.
				if(ebook.userworkHasNew){ 
					holder.iv_pb_page_statu1.setVisibility(View.VISIBLE);
				}else{
					holder.iv_pb_page_statu1.setVisibility(View.GONE);
				}
				
				// Date(long) reads user_work_mtime as milliseconds since the epoch, and the
				// formatter uses the device's default time zone, with two spaces between date and
				// time. For example, a value of 0 in a UTC zone prints 1970-01-01  00:00:00 after
				// the 更新于 prefix.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
				Date date=new Date(ebook.user_work_mtime);
				String timestr = sdf.format(date);
				holder.tv_pb_page_time.setText("更新于 " + timestr);
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views; it is filled once when the row is inflated and reused through
	 * the view tag.
	 */
	public class MyItemView {
		public RelativeLayout ll_pb_page_root = null;
		public CircleImageView civ_pb_page_student = null;
		public TextView tv_pb_page_title = null;
		public TextView tv_pb_page_time = null;
		public TextView tv_pb_page_content = null;
		public TextView tv_pb_page_number = null;
		public LinearLayout ll_pb_page_txt_root = null;
		public ImageView iv_pb_page_statu1 = null;
	}
}
