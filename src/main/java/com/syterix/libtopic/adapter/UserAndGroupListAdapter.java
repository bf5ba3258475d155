/*
 * Lists members as numbered names, alternating between two row layouts by position. Even positions
 * use the single-item layout and odd positions the double-item layout. Declaring two view types
 * keeps the list from handing a row of one layout to the other type. Both layouts are read through
 * the same ItemView holder, so each must contain number_tv and name_tv.
 */
package com.syterix.libtopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterix.libtopic.R;
import com.syterix.mydatatopicwork.menber;

import java.util.ArrayList;

public class UserAndGroupListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<menber> mData = null;
	/**
	 * Type 0 selects the single-item layout and type 1 the double-item layout; the count of 2 is
	 * also the divisor in getItemViewType.
	 */
	private static final int ITEM_VIEW_TYPE_0 = 0;
	private static final int ITEM_VIEW_TYPE_1 = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	
	public UserAndGroupListAdapter(Context context, ArrayList<menber> data) {
		mContext = context;
		mData = data;
	}
	
	@Override
	public int getCount() {
		int ret = 0;
		// A null or empty list gives zero rows.
		if (mData != null && mData.size() > 0) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public menber getItem(int position) {
		menber ret = null;
		// Null only for a null or empty list; a position outside the list makes ArrayList.get
		// throw.
		if (mData != null && mData.size() > 0) {
			ret = mData.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		int ret = ITEM_VIEW_TYPE_0;
		// Position parity picks the type: position 4 gives 4 % 2 = 0, which is type 0, and
		// position 5 gives 1, which is type 1.
		if (position % ITEM_VIEW_TYPE_COUNT == ITEM_VIEW_TYPE_0) {
			ret = ITEM_VIEW_TYPE_0;
		}else {
			ret = ITEM_VIEW_TYPE_1;
		}
		return ret;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ItemView itemView = null;
		// With two view types, a non-null convertView comes from the same type's pool, so the tag
		// cast below always finds a holder for the matching layout.
		if (convertView == null) {
			itemView = new ItemView();
			if (type == ITEM_VIEW_TYPE_0) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.user_and_group_list_single_item, null);
			}else if (type == ITEM_VIEW_TYPE_1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.user_and_group_list_double_item, null);
			}
			itemView.number_tv = (TextView)convertView.findViewById(R.id.number_tv);
			itemView.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
			
			
			convertView.setTag(itemView);
		}else {
			itemView = (ItemView)convertView.getTag();
		}
		// Both texts are cleared first, so a recycled row whose member is null shows blank.
		itemView.number_tv.setText(null);
		itemView.name_tv.setText(null);

		menber member = getItem(position);
		if (member != null) {
			// The number shown is 1-based: position 0 displays "1".
			itemView.number_tv.setText(String.valueOf(position+1));
			if(member.name != null){
				itemView.name_tv.setText(member.name);
			}
		}
		
		
		
		return convertView;
	}
	
	class ItemView {
		public TextView number_tv = null;
		public TextView name_tv = null;
	}

}
