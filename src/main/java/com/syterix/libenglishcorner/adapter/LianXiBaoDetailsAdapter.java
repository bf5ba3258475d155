/*
 * Binds a list of UseProductHistroy records to list rows, showing a 1-based row number, the
 * record's creation time split over two lines, its course name and a signed amount. Each row view
 * is inflated once and its child views are cached in a MyViewHodler stored as the view's tag, so a
 * recycled row only has its text rebound.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.UseProductHistroy;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

public class LianXiBaoDetailsAdapter extends BaseAdapter {

	private ArrayList<UseProductHistroy> mList;
	private Context mContext;

	public LianXiBaoDetailsAdapter(ArrayList<UseProductHistroy> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// mList must be non-null; an empty list yields zero rows.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record, so code needing the record has to
		// index mList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHodler hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lianxibao_listview_item, parent, false);
			hodler = new MyViewHodler();
			hodler.number = (TextView) convertView.findViewById(R.id.number);
			hodler.date = (TextView) convertView.findViewById(R.id.date);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.count = (TextView) convertView.findViewById(R.id.count);
			hodler.root = (LinearLayout) convertView.findViewById(R.id.lianxibao_d_root);
			// Text sizes are given as design pixels and converted to sp through DisplayUtil.px2sp.
			hodler.number.setTextSize(DisplayUtil.px2sp(40));
			hodler.date.setTextSize(DisplayUtil.px2sp(26));
			hodler.name.setTextSize(DisplayUtil.px2sp(24));
			hodler.count.setTextSize(DisplayUtil.px2sp(36));
			ViewUtils.setViewLayoutParams(hodler.root, ViewGroup.LayoutParams.MATCH_PARENT, 82);
			convertView.setTag(hodler);
		} else {
			hodler = (MyViewHodler) convertView.getTag();
		}
		// Numbering is 1-based: position 0 shows "1", position 4 shows "5".
		hodler.number.setText(position + 1 + "");
		UseProductHistroy history = mList.get(position);

		if (null != history.createTime) {
			// Replacing spaces with newlines puts a date-and-time string on two lines, the date
			// above the time.
			String dateStr = history.createTime.replace(" ", "\n");
			hodler.date.setText(dateStr);
		}
		if (null != history.liveCourse && null != history.liveCourse.coursename) {
			hodler.name.setText(history.liveCourse.coursename);
		}

		String newQuotaStr;
		// The amount's sign is flipped for display: expenditure 5 shows "-5", expenditure -3 shows
		// "+3", and 0 shows "0".
		if (history.expenditure > 0) {
			newQuotaStr = "-" + history.expenditure;
		} else if (history.expenditure < 0) {
			newQuotaStr = "+" + (0 - history.expenditure);
		}else{
			newQuotaStr = history.expenditure + "";
		}
		hodler.count.setText(newQuotaStr);
		return convertView;
	}

	static class MyViewHodler {
		private TextView number;
		private TextView name;
		private TextView date;
		private TextView count;
		private LinearLayout root;
	}
}
