/*
 * Uses the same holder pattern: getView inflates ping_fen_page_list_item only when no old row is
 * offered, finds its three text views once and keeps them in the row's tag, then binds each
 * ScoreModel's three texts by position.
 */
package com.syterix.liblivelecture.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.fragment.PingFenPage.ScoreModel;

import java.util.List;

/**
 * Rows of the score comparison table: label, the teacher's value, the user's value.
 */
public class PingFenAdapter extends BaseAdapter {
	private List<ScoreModel> scoreModels = null;

	public PingFenAdapter(List<ScoreModel> scoreModels) {
		this.scoreModels = scoreModels;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getItem and getView, which do not check for null, are not
		// reached for it.
		return null == scoreModels ? 0 : scoreModels.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ping_fen_page_list_item, parent, false);
			holder = new ViewHolder();
			holder.left_txt = (TextView) convertView.findViewById(R.id.left_txt);
			holder.center_txt = (TextView) convertView.findViewById(R.id.center_txt);
			holder.right_txt = (TextView) convertView.findViewById(R.id.right_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry in the list throws here.
		ScoreModel scoreModel = scoreModels.get(position);
		holder.left_txt.setText(scoreModel.getLeftTxt());
		holder.center_txt.setText(scoreModel.getCenterTxt());
		holder.right_txt.setText(scoreModel.getRightTxt());
		return convertView;
	}

	/**
	 * Static, so a holder kept in a row's tag holds no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView left_txt;
		TextView center_txt;
		TextView right_txt;
	}
}
