/*
 * Binds Topic entries to list rows that show a poster, a title, a publisher line, an introduction
 * and a "new" badge. getCount and getItem read the list given to the constructor. getView follows
 * the holder pattern: it inflates and caches child views in a MyItemView tag once, then clears and
 * rebinds those views for each position. The poster is loaded through ImageCache when the topic
 * has a picture URL, and otherwise set to a default drawable.
 */
package com.syterix.libtopic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libtopic.R;
import com.syterix.mydatatopicwork.Topic;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<Topic> mData = null;
	
	public TopicListAdapter(Context context, ArrayList<Topic> data) {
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
	public Topic getItem(int position) {
		// Null only when the list is null or empty; a position outside the list makes
		// ArrayList.get throw.
		Topic ret = null;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_list_item, null);
			itemView = new MyItemView();
			// The holder fields are filled from the inflated topic_list_item layout, so every id
			// looked up here must exist in that layout.
			itemView.topicListItemPoster_iv = (ImageView)convertView.findViewById(R.id.topicListItemPoster_iv);
			itemView.topicListItemTitle_tv = (TextView)convertView.findViewById(R.id.topicListItemTitle_tv);
			itemView.topicListItemCreateName_tv = (TextView)convertView.findViewById(R.id.topicListItemCreateName_tv);
			itemView.topicListItemIntroduction_tv = (TextView)convertView.findViewById(R.id.topicListItemIntroduction_tv);
			itemView.topicListItemNewIcon_iv=(ImageView)convertView.findViewById(R.id.topicListItemNewIcon_iv);
			convertView.setTag(itemView);
		}else {
			itemView = (MyItemView)convertView.getTag();
		}
		// Text is cleared and the badge hidden before binding, so a recycled row does not show an
		// earlier topic's text when the new topic lacks it.
		itemView.topicListItemTitle_tv.setText(null);
		itemView.topicListItemCreateName_tv.setText(null);
		itemView.topicListItemIntroduction_tv.setText(null);
		itemView.topicListItemNewIcon_iv.setVisibility(View.GONE);
		Topic topic = getItem(position);
		if (topic != null) {
			String temp = topic.getPictureURL();
			// Both branches assign the poster. A reused row therefore never keeps the old image: a
			// null or empty URL sets the default drawable directly, and any other URL goes to
			// ImageCache with that same default.
			if (!TextUtils.isEmpty(temp)) {
				ImageCache.displayImage(temp, itemView.topicListItemPoster_iv, R.drawable.topic_list_item_poster_default);
			}else {
				itemView.topicListItemPoster_iv.setImageResource(R.drawable.topic_list_item_poster_default);
			}
			// Empty strings are treated like null here, so the view keeps the cleared text.
			if (topic.mTitle != null && topic.mTitle.length() > 0) {
				itemView.topicListItemTitle_tv.setText(topic.mTitle);
			}
			if (topic.mPublisher != null && topic.mPublisher.length() > 0) {
				// The publisher line joins the localized created_by string, ": " and the
				// publisher; for publisher "abc" it reads as the created_by text followed by ":
				// abc".
				itemView.topicListItemCreateName_tv.setText((mContext.getResources().getString(R.string.created_by) + ": " + topic.mPublisher));
			}
			if (topic.mSubject != null && topic.mSubject.length() > 0) {
				itemView.topicListItemIntroduction_tv.setText(topic.mSubject);
			}
			// The badge shows only when hasNew equals 1.
			if (topic.hasNew == 1) {
				itemView.topicListItemNewIcon_iv.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	class MyItemView {
		public ImageView topicListItemPoster_iv = null;
		public TextView topicListItemTitle_tv = null;
		public TextView topicListItemCreateName_tv = null;
		public TextView topicListItemIntroduction_tv = null;
		public ImageView topicListItemNewIcon_iv=null;
	}

}
