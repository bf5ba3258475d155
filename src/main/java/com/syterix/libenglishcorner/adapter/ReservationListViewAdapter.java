/*
 * Fills a ListView with course bookings, one row per CoursehourBooking. getView reuses rows
 * through a view holder stored in the view's tag. For each row it resets the status widgets, then
 * picks by order status either a remaining-places count or a status image. It also sets the title,
 * a day label from dateToString, and a start-to-end time range. A single click listener, if set,
 * is shared by every row's button, and the row index is passed in the button's tag.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationListViewAdapter extends BaseAdapter {
	private ArrayList<CoursehourBooking> mList;
	private Context mContext;
	/**
	 * Shared by all row buttons; the handler finds the row by reading the Integer position stored
	 * as the button's tag.
	 */
	private android.view.View.OnClickListener onClickListener;

	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ReservationListViewAdapter(ArrayList<CoursehourBooking> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation and the findViewById calls run only for new rows; recycled rows reuse the
		// holder saved in the view's tag.
		MyViewHodler hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_list_item, parent, false);
			hodler = new MyViewHodler(convertView);
			convertView.setTag(hodler);
		} else {
			hodler = (MyViewHodler) convertView.getTag();
		}

		// Only the first row shows the dot; both branches are needed because a recycled view keeps
		// whatever visibility it had last.
		if (position == 0) {
			hodler.lefrYuanDian.setVisibility(View.VISIBLE);
		} else {
			hodler.lefrYuanDian.setVisibility(View.GONE);
		}
		//----------初始化---------------
		hodler.rightImg.setVisibility(View.GONE);
		// These resets, together with hiding the image above, clear what a recycled row showed;
		// only status 0 with places left enables the button again.
		hodler.spaceCount.setVisibility(View.GONE);
		hodler.reButton.setEnabled(false);
		//-----------------------------------------------
		CoursehourBooking c = mList.get(position);
		// Status 0 shows either the remaining count or the full image; 1, 2 and 3 each show their
		// own image; any other value leaves the image and count hidden and the button disabled.
		int status = c.getOrderStatus();

		switch (status) {
			case 0:
				long current = mList.get(position).current;
				// A current of zero or less counts as no places left and shows the full image
				// instead of the count.
				if (current > 0) {
					hodler.spaceCount.setVisibility(View.VISIBLE);
					hodler.rightTxt.setTextSize(DisplayUtil.px2sp(28));
					String cur = String.valueOf(current);
					SpannableString span = new SpannableString("剩" + current + "人\n开班");
					// The span covers indices 1 up to the length of the number, which is the
					// number itself: for current 12 the text is "剩12人\n开班" and only "12" is drawn
					// larger.
					span.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.px2sp(50), true), 1, cur.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					hodler.rightTxt.setText(span);
					hodler.reButton.setEnabled(true);
				} else {
					hodler.rightImg.setVisibility(View.VISIBLE);
					hodler.rightImg.setImageResource(R.drawable.reservation_re_max);
				}

				break;
			case 1:
				hodler.rightImg.setVisibility(View.VISIBLE);
				hodler.rightImg.setImageResource(R.drawable.reservation_re_ing);
				break;
			case 2:
				hodler.rightImg.setVisibility(View.VISIBLE);
				hodler.rightImg.setImageResource(R.drawable.reservation_re_end);
				break;
			case 3:
				hodler.rightImg.setVisibility(View.VISIBLE);
				hodler.rightImg.setImageResource(R.drawable.reservation_re_cancel);
				break;
			default:
				break;
		}
		hodler.centerTxt.setText(c.title);
		hodler.leftTxt.setText(dateToString(c.startTime));

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// Only the time of day is shown for the end, so reDate reads as start date and time, a
		// dash, then end time, e.g. "… 09:00-10:30".
		String end = sdf2.format(new Date(c.endTime));

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String start = sdf3.format(new Date(c.startTime));

		hodler.reDate.setText(start + "-" + end);

		if (onClickListener != null) {
			// The position is stored as the tag, and the listener is set again on every bind, so a
			// recycled button always reports the row it now shows.
			hodler.reButton.setTag(position);
			hodler.reButton.setOnClickListener(onClickListener);
		}
		return convertView;
	}

	static class MyViewHodler {
		private RelativeLayout leftLayout;
		private ImageView lefrYuanDian;
		private LinearLayout centerLayout;
		private LinearLayout centerTxtLayout;
		private LinearLayout rightLayout;
		private ImageView rightImg;
		private TextView rightTxt;
		private TextView reDate;
		private ImageButton reButton;
		private TextView centerTxt;
		private TextView leftTxt;
		private LinearLayout spaceCount;

		public MyViewHodler(View view) {
			leftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
			lefrYuanDian = (ImageView) view.findViewById(R.id.lefr_yuan_dian);
			centerLayout = (LinearLayout) view.findViewById(R.id.center_layout);
			centerTxtLayout = (LinearLayout) view.findViewById(R.id.center_txt_layout);
			rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
			rightImg = (ImageView) view.findViewById(R.id.right_img);
			rightTxt = (TextView) view.findViewById(R.id.right_txt);
			reDate = (TextView) view.findViewById(R.id.re_date);
			reButton = (ImageButton) view.findViewById(R.id.re_button);
			centerTxt = (TextView) view.findViewById(R.id.center_txt);
			leftTxt = (TextView) view.findViewById(R.id.left_txt);
			spaceCount = (LinearLayout) view.findViewById(R.id.space_count);
			//---------setview-------------------
			ViewUtils.setViewLayoutParams(leftLayout, -1, 194, new float[]{19});
			ViewUtils.setViewLayoutParams(centerLayout, 470, 150, new float[]{22});
			ViewUtils.setViewLayoutParams(centerTxtLayout, 205, -1, new float[]{136, 24});
			ViewUtils.setViewLayoutParams(rightLayout, -1, 100, new float[]{27, 8, 0, 8});
			//字体
			leftTxt.setTextSize(DisplayUtil.px2sp(18));
			centerTxt.setTextSize(DisplayUtil.px2sp(20));
			reDate.setTextSize(DisplayUtil.px2sp(18));
		}
	}

	/**
	 * 日期转化month+day形式
	 */
	public String dateToString(long time) {
		// Only negative times give an empty label; zero and positive values are formatted
		// normally.
		if (time < 0) {
			return "";
		}
		// Comparing yyyy-MM-dd strings in the default time zone checks the calendar day, not a
		// 24-hour span: a time late tonight is 今天, and one just after midnight is 明天.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());//当前时间
		String date1 = sdf.format(new Date(time));//传进来的时间

		if (date.equals(date1)) {
			return "今天";
		}

		// Tomorrow is counted from the current moment, one calendar day ahead.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);//日期加1天
		Date date2 = calendar.getTime();
		String date3 = sdf.format(date2);
		if (date3.equals(date1)) {
			return "明天";
		}

		// Any other day gives the English month abbreviation and the day on two lines; the 7th of
		// March becomes "Mar\n7".
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM\nd", Locale.ENGLISH);
		String str = sdf1.format(new Date(time));

		return str;
	}
}
