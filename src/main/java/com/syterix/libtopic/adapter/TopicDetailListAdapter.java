/*
 * Binds a list of Subject entries to list rows, one row per entry, showing a title, a creator and
 * a "new" badge. getCount and getItem both read the list passed to the constructor, and getView
 * uses getItem for each position. getView inflates a row layout only when no recycled view is
 * offered. It caches the row's child views in a MyItemView holder stored as the view's tag, and on
 * reuse takes the holder back from the tag and rebinds it.
 */
package com.syterix.libtopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libtopic.R;
import com.syterix.mydatatopicwork.Subject;

import java.util.ArrayList;

public class TopicDetailListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<Subject> mData = null;
	
	public TopicDetailListAdapter(Context context, ArrayList<Subject> data) {
		mContext = context;
		mData = data;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		int ret = 0;
		if (mData != null && mData.size() > 0) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public Subject getItem(int position) {
		Subject ret = null;
		// Returns null only for a null or empty list; otherwise the position must lie inside the
		// list or ArrayList.get throws IndexOutOfBoundsException.
		if (mData != null && mData.size() > 0) {
			ret = mData.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_detail_list_item, null);
			itemView = new MyItemView();
			itemView.topicDetailListItemPoster_iv = (ImageView)convertView.findViewById(R.id.topicDetailListItemPoster_iv);
			itemView.topicDetailListItemTitle_tv = (TextView)convertView.findViewById(R.id.topicDetailListItemTitle_tv);
			itemView.topicDetailListItemCreatedBy_tv = (TextView)convertView.findViewById(R.id.topicDetailListItemCreatedBy_tv);
			itemView.topicDetailListItemNewIcon_iv = (ImageView) convertView.findViewById(R.id.topicDetailListItemNewIcon_iv);
			convertView.setTag(itemView);
		}else {
			itemView = (MyItemView)convertView.getTag();
		}
		// The title and creator are cleared and the badge hidden first, so a recycled row never
		// keeps the previous subject's values when the new subject has null fields.
		itemView.topicDetailListItemTitle_tv.setText(null);
		itemView.topicDetailListItemCreatedBy_tv.setText(null);
		itemView.topicDetailListItemNewIcon_iv.setVisibility(View.GONE);
		Subject subject = getItem(position);
		if (subject != null) {
			if (subject.title != null) {
				itemView.topicDetailListItemTitle_tv.setText(subject.title);
			}
			if (subject.creator != null) {
				itemView.topicDetailListItemCreatedBy_tv.setText(subject.creator);
			}
			// Only a hasNew value of exactly 1 shows the badge; any other value leaves it hidden.
			if (subject.hasNew == 1) {
				itemView.topicDetailListItemNewIcon_iv.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * The holder is created once per inflated row and kept as that row's tag, so findViewById runs
	 * only on inflation.
	 */
	class MyItemView {
		public ImageView topicDetailListItemPoster_iv = null;
		public TextView topicDetailListItemTitle_tv = null;
		public TextView topicDetailListItemCreatedBy_tv = null;
		public ImageView topicDetailListItemNewIcon_iv = null;
	}

}
