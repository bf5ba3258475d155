/*
 * Shows a row of student avatars and marks the entry that belongs to the current app user. getView
 * inflates and sizes each item once, caching its views in a MyItemView tag. Each bind takes the
 * text after the first "_" in the student's studentID as an account id. It loads the avatar for
 * that id through UnionGlobalData.getAvatarURL and shows the tip icon only when the id equals
 * AppUser.Id.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.wfestif.Student;

import java.util.ArrayList;

public class OnlineStudentHListAdapter extends BaseAdapter 
{

	private Context mContext = null;
	AppUser iecsAppUser = null;
	UnionGlobalData unionGlobalData = null;
	/**
	 * Read by reference; null or empty gives no items.
	 */
	private ArrayList<Student> mData = null;

	public OnlineStudentHListAdapter(Context context,UnionGlobalData eccpUnionGlobalData,AppUser appUser,ArrayList<Student> data) {
		mContext = context;
		unionGlobalData = eccpUnionGlobalData;
		iecsAppUser = appUser;
		mData = data;
	}
	@Override
	public int getCount() {
		if (mData != null && mData.size() > 0)
		{
			return mData.size();
		}
		return 0;
	}

	@Override
	public Student getItem(int position) {
		// Out-of-range or missing data gives null, and getView then leaves the row with its tip
		// hidden.
		if (mData != null && mData.size() > 0 && position < mData.size())
		{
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
		MyItemView myItemView = null;
		
		// Plain ViewGroup params are enough here because only width and height are changed.
		ViewGroup.LayoutParams lLayoutParams = null;
		
		if(convertView == null){
			myItemView = new MyItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.liw_vcp_online_student_list_item, null); 
			
			myItemView.avater_civ = (CircleImageView) convertView.findViewById(R.id.liw_vcp_osli_avater_civ);
			lLayoutParams = myItemView.avater_civ.getLayoutParams();
			lLayoutParams.width = (int)DisplayUtil.widthpx2px(68);
			lLayoutParams.height = (int)DisplayUtil.heightpx2px(68);
			myItemView.avater_civ.setLayoutParams(lLayoutParams);
			
			myItemView.space_v = convertView.findViewById(R.id.liw_vcp_osli_space_v);
			lLayoutParams = myItemView.space_v.getLayoutParams();
			lLayoutParams.width = (int)DisplayUtil.widthpx2px(14);
			lLayoutParams.height = (int)DisplayUtil.heightpx2px(1);
			myItemView.space_v.setLayoutParams(lLayoutParams);
			
			myItemView.tip_iv = (ImageView) convertView.findViewById(R.id.liw_vcp_osli_tip_iv);
			lLayoutParams = myItemView.tip_iv.getLayoutParams();
			lLayoutParams.width = (int)DisplayUtil.widthpx2px(28);
			lLayoutParams.height = (int)DisplayUtil.heightpx2px(28);
			myItemView.tip_iv.setLayoutParams(lLayoutParams);
			
			convertView.setTag(myItemView);
		}else{
			myItemView = (MyItemView) convertView.getTag();
		}
		// Reset on every bind because a recycled row may still show the tip of the item it last
		// held.
		myItemView.tip_iv.setVisibility(View.GONE);
		
		Student data = getItem(position);
		if (null != data)
		{
			String accountId = null;
			// The id is everything after the first underscore: "abc_123" gives "123" and "a_b_c"
			// gives "b_c". An id with no underscore leaves accountId null, so no avatar is loaded
			// and no tip is shown.
			if (!TextUtils.isEmpty(data.studentID) && data.studentID.indexOf("_") >= 0)
			{
				accountId = data.studentID.substring(data.studentID.indexOf("_") + 1);
			}
			if (!TextUtils.isEmpty(accountId))
			{
				ImageCache.displayImage(unionGlobalData.getAvatarURL(accountId), myItemView.avater_civ, R.drawable.liw_vcp_osli_avater_default,null,false,0);
				// An exact, case-sensitive string match against the current user's Id decides
				// whether the tip icon appears.
				if (accountId.compareTo(iecsAppUser.Id) == 0)
				{
					myItemView.tip_iv.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return convertView;
	}

	
	/**
	 * Holder for the avatar, spacer and tip views of one item, attached to the item as its tag.
	 */
	class MyItemView {
		public CircleImageView avater_civ = null;
		public ImageView tip_iv = null;
		public View space_v = null;
	}
}
