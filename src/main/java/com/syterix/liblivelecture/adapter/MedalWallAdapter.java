/*
 * Fills a RecyclerView with one medal image per CourseHour, using a single view type and the
 * position as each item's id. Each holder inflates a fixed item layout and lets ViewUtils.autoFit
 * adjust it. On bind, it shows either the hour's medal image or a default drawable.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.R;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MedalWallAdapter extends RecyclerView.Adapter {
	private static Logger Log = Logger.getLogger(MedalWallAdapter.class);
	private ArrayList<CourseHour> data = null;
	private Context context = null;

	public MedalWallAdapter(Context _context, ArrayList<CourseHour> _data) {
		context = _context;
		data = _data;
	}

	@Override
	public int getItemCount() {
		// A null or empty list reports zero items, so onBindViewHolder is never asked for
		// positions in that case.
		if (data != null && data.size() > 0) {
			return data.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns null for a missing list or an out-of-range position instead of throwing.
	 */
	public CourseHour getItemData(int position) {
		if (data != null && data.size() > 0 && position >= 0
				&& position < data.size()) {
			return data.get(position);
		} else {
			return null;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new MedalViewHolder(LayoutInflater.from(context).inflate(
				R.layout.lll_medal_wall_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		CourseHour data = getItemData(position);
		if (data != null) {
			((MedalViewHolder) holder).setData(data);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they identify list slots rather than particular CourseHour
		// entries.
		return position;
	}

	private class MedalViewHolder extends RecyclerView.ViewHolder {
		ImageView medal_iv = null;

		MedalViewHolder(View _itemView) {
			super(_itemView);
			medal_iv = (ImageView) _itemView.findViewById(R.id.lll_mwp_item_medal_iv);
			ViewUtils.autoFit(_itemView);
		}

		/**
		 * The medal is loaded only when learningState exists, both bshowMedal and courseHourMedal
		 * equal 1, and the medal URL is non-empty. Every other case sets the default drawable,
		 * which also replaces any image left on a reused holder. When loading, the same default
		 * drawable is passed to ImageCache as well.
		 */
		public void setData(CourseHour _itemData) {
			if (_itemData != null && _itemData.learningState != null
					&& _itemData.learningState.bshowMedal == 1
					&& _itemData.learningState.courseHourMedal == 1) {
				String medalURL = _itemData.getMedalURL();
				if (!TextUtils.isEmpty(medalURL)) {
					ImageCache.displayImage(medalURL, medal_iv,
							R.drawable.lll_mwp_item_medal_default);
				} else {
					medal_iv.setImageResource(R.drawable.lll_mwp_item_medal_default);
				}
			} else {
				medal_iv.setImageResource(R.drawable.lll_mwp_item_medal_default);
			}
		}
	}
}
