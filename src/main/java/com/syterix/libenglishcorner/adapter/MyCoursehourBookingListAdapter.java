/*
 * Backs a list of course-hour bookings in which each row is a SideslipMenu. The row face shows the
 * course name, the hour name, a time range, a status image and a live badge, and the slid-out
 * panel holds a cancel button. setAttr must run before rows are bound: its mode picks whether
 * slipping depends on payment status (2) or on deactivation time (1), and its global data is
 * passed on when a detail page opens. In mode 1 a row tap checks whether the live room can be
 * entered, then loads the course hour through a second Handler. A cancel tap stores the row
 * position and calls cancelBooking, whose Handler shows the refund or failure. The Handlers share
 * mMyCoursehourBooking, cancelPosition, lastSideslipMenu and tipsDialog.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.tabpager.MyCoursehourBookingPager;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.mycontrol.layout.SideslipMenu;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCoursehourBookingListAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(MyCoursehourBookingListAdapter.class);
	private Context mContext = null;
	private ArrayList<MyCoursehourBooking> mData = null;
	private MyCoursehourBookingPager parentView = null;
	private UnionGlobalData unionGlobalData = null;
	/**
	 * Only 1 and 2 have branches in getView; any other value, including the default 0, leaves the
	 * slip flag untouched and the status image cleared.
	 */
	private int mode;
	/**
	 * The booking from the most recent row tap; both reply Handlers read it when their message
	 * arrives, so a second tap before a reply changes which booking is used.
	 */
	private MyCoursehourBooking mMyCoursehourBooking = null;
	/**
	 * Receives the result of checkCanEnterLiveRoom; built with only a callback, so it runs on the
	 * Looper of the thread that constructs the adapter. A what of 0 goes on to fetch the course
	 * hour, 1 shows a one-button "room full" dialog, and any other value only hides the spinner.
	 */
	private Handler canEnterLiveRoomHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every result because the row click showed the spinner before starting the
			// check.
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				mMyCoursehourBooking.getCoursehour(courseHourHandler);
			} else if (msg.what == 1) {
				String tips = "直播室人数过多,请稍后进入";
				String button1Tips = "确定";
				String button2Tips = null;
				showTipsDialog(tips, button1Tips, button2Tips);
			}
			return false;
		}
	});

	private TipsDialog tipsDialog1 = null;

	/**
	 * A what of 0 with a non-null CourseHour opens the detail page in the small player window with
	 * the booking's live course; 0 with a null object does nothing, and any other what shows a
	 * toast.
	 */
	private Handler courseHourHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				CourseHour mCourseHour = (CourseHour) msg.obj;
				if (mCourseHour != null) {
					CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small",
							mCourseHour, mMyCoursehourBooking.mLiveCourse, null, null, false);
				}
			} else {
				MyToast.show("没有课时！", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	/**
	 * The row menu that is currently open, or null; all rows share it so that a touch on any row
	 * can close the one left open.
	 */
	public SideslipMenu lastSideslipMenu = null;

	/**
	 * Row index of the cancel request in flight; cancleHandler looks the row up again by this
	 * index, so it must still match mData when the reply arrives.
	 */
	private int cancelPosition = 0;
	/**
	 * 取消预约
	 */
	private Handler cancleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("cancleHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			notifyDataSetChanged();
			if (msg.what == 0) {
				MyCoursehourBooking item = getItem(cancelPosition);
				Log.info("cancleHandler item.pay_method=" + item.pay_method);
				if (item.pay_method != null) {
					if (item.pay_method.compareTo("alipay") == 0
							|| item.pay_method.compareTo("alipay_app_pay") == 0) {
						String tips = "您的预约已经成功取消，并已退还您" + item.exe_price + "元在您的支付宝账户上。";
						String button1Tips = null;
						String button2Tips = null;
						// With both button labels null the dialog still appears, because
						// showTipsDialog skips only when the content is empty as well.
						showTipsDialog(tips, button1Tips, button2Tips);
					} else if (item.pay_method.compareTo("weixin_scan_mode_one") == 0
							|| item.pay_method.compareTo("weixin_scan_mode_two") == 0
							|| item.pay_method.compareTo("weixin_app_pay") == 0) {
						String tips = "您的预约已经成功取消，并已退还您" + item.exe_price + "元在您的微信账户上。";
						String button1Tips = null;
						String button2Tips = null;
						showTipsDialog(tips, button1Tips, button2Tips);
					} else if (item.pay_method.compareTo("score") == 0) {
						String tips = "您的预约已经成功取消，并已退还您" + item.exe_price + "积分。";
						String button1Tips = null;
						String button2Tips = null;
						showTipsDialog(tips, button1Tips, button2Tips);
					} else if (item.pay_method.compareTo("ticket_time") == 0) {
						String tips = "您的预约已经成功取消，并已退还您" + item.exe_price + "次练习包次数。";
						String button1Tips = null;
						String button2Tips = null;
						showTipsDialog(tips, button1Tips, button2Tips);
					}
				}
			} else {
				String tipsInfo = "取消预约失败";
				if (msg.what == 404) {
					tipsInfo = "找不到待取消的订单，或者指定的用户ID和订单的购买用户不匹配";
				} else if (msg.what == 409) {
					tipsInfo = "已经支付或者失效，无法取消";
				}
				MyToast.show(tipsInfo, Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	private TipsDialog tipsDialog = null; // 提示框

	/**
	 * Stores the caller's list reference rather than a copy, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	public MyCoursehourBookingListAdapter(Context context, ArrayList<MyCoursehourBooking> list, MyCoursehourBookingPager parentView) {
		this.mContext = context;
		this.mData = list;
		this.parentView = parentView;
	}

	public void setAttr(int mode, UnionGlobalData unionGlobalData) {
		this.mode = mode;
		this.unionGlobalData = unionGlobalData;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mData != null && mData.size() > 0) {
			count = mData.size();
		}
		return count;
	}

	@Override
	public MyCoursehourBooking getItem(int position) {
		MyCoursehourBooking item = null;
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			item = mData.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.info("getView");
		MyItemView itemView = null;
		View currentView = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order_page, null);
			itemView = new MyItemView();
			itemView.sm_id_menu = (SideslipMenu) convertView.findViewById(R.id.sm_id_menu);
			// The menu starts closed with its panel on the right side.
			itemView.sm_id_menu.setAttr(180, -1, SideslipMenu.MenuStatus.close, SideslipMenu.MenuLocation.right);
			itemView.liop_rl_root = (RelativeLayout) convertView.findViewById(R.id.liop_rl_root);
			itemView.liop_rl_root.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(11),
					(int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(11));
			itemView.liop_rl_root.getLayoutParams().height = (int) DisplayUtil.heightpx2px(297);
			itemView.liop_rl_root_1 = (RelativeLayout) convertView.findViewById(R.id.liop_rl_root_1);
			itemView.liop_rl_root_1.setPadding((int) DisplayUtil.widthpx2px(11), (int) DisplayUtil.heightpx2px(11),
					(int) DisplayUtil.widthpx2px(11), (int) DisplayUtil.heightpx2px(11));
			itemView.liop_tv_title = (TextView) convertView.findViewById(R.id.liop_tv_title);
			itemView.liop_tv_title.getLayoutParams().height = (int) DisplayUtil.heightpx2px(52);
			itemView.liop_tv_title.setTextSize(DisplayUtil.px2sp(28));
			RelativeLayout.LayoutParams liop_tv_title_Rp = (RelativeLayout.LayoutParams) itemView.liop_tv_title.getLayoutParams();
			liop_tv_title_Rp.leftMargin = (int) DisplayUtil.widthpx2px(10);
			itemView.liop_tv_title.setLayoutParams(liop_tv_title_Rp);
			itemView.liop_v_line = convertView.findViewById(R.id.liop_v_line);
			RelativeLayout.LayoutParams liop_v_line_Rp = (RelativeLayout.LayoutParams) itemView.liop_v_line.getLayoutParams();
			// Each divider dimension is clamped to at least one pixel: if scaling truncates to 0
			// (for example 0.6 becomes 0), 1 is used so the line stays visible.
			liop_v_line_Rp.leftMargin = (int) DisplayUtil.widthpx2px(1) > 0 ? (int) DisplayUtil.widthpx2px(1) : 1;
			liop_v_line_Rp.rightMargin = (int) DisplayUtil.widthpx2px(1) > 0 ? (int) DisplayUtil.widthpx2px(1) : 1;
			liop_v_line_Rp.height = (int) DisplayUtil.heightpx2px(1) > 0 ? (int) DisplayUtil.heightpx2px(1) : 1;
			itemView.liop_v_line.setLayoutParams(liop_v_line_Rp);

			itemView.liop_rl_mid = (RelativeLayout) convertView.findViewById(R.id.liop_rl_mid);
			itemView.liop_rl_mid.getLayoutParams().height = (int) DisplayUtil.heightpx2px(152);
			itemView.liop_iv_left = (ImageView) convertView.findViewById(R.id.liop_iv_left);
			itemView.liop_iv_left.getLayoutParams().width = (int) DisplayUtil.widthpx2px(192);
			itemView.liop_iv_right = (ImageView) convertView.findViewById(R.id.liop_iv_right);
			itemView.liop_iv_right.getLayoutParams().width = (int) DisplayUtil.widthpx2px(181);

			itemView.liop_v_line_1 = convertView.findViewById(R.id.liop_v_line_1);
			RelativeLayout.LayoutParams liop_v_line_1_Rp = (RelativeLayout.LayoutParams) itemView.liop_v_line_1.getLayoutParams();
			liop_v_line_1_Rp.leftMargin = (int) DisplayUtil.widthpx2px(1) > 0 ? (int) DisplayUtil.widthpx2px(1) : 1;
			liop_v_line_1_Rp.rightMargin = (int) DisplayUtil.widthpx2px(1) > 0 ? (int) DisplayUtil.widthpx2px(1) : 1;
			liop_v_line_1_Rp.bottomMargin = (int) DisplayUtil.heightpx2px(44);
			liop_v_line_1_Rp.height = (int) DisplayUtil.heightpx2px(1) > 0 ? (int) DisplayUtil.heightpx2px(1) : 1;
			itemView.liop_v_line_1.setLayoutParams(liop_v_line_1_Rp);

			itemView.liop_tv_mid = (TextView) convertView.findViewById(R.id.liop_tv_mid);
			itemView.liop_tv_mid.setTextSize(DisplayUtil.px2sp(29));
			itemView.liop_tv_bottom = (TextView) convertView.findViewById(R.id.liop_tv_bottom);
			itemView.liop_tv_bottom.getLayoutParams().height = (int) DisplayUtil.heightpx2px(49);
			itemView.liop_tv_bottom.setTextSize(DisplayUtil.px2sp(26));
			itemView.liop_iv_live = (ImageView) convertView.findViewById(R.id.liop_iv_live);
			RelativeLayout.LayoutParams liop_iv_live_Rp = (RelativeLayout.LayoutParams) itemView.liop_iv_live.getLayoutParams();
			liop_iv_live_Rp.width = (int) DisplayUtil.widthpx2px(109);
			liop_iv_live_Rp.height = (int) DisplayUtil.heightpx2px(36);
			liop_iv_live_Rp.bottomMargin = (int) DisplayUtil.heightpx2px(6);
			liop_iv_live_Rp.rightMargin = (int) DisplayUtil.widthpx2px(7);
			itemView.liop_iv_live.setLayoutParams(liop_iv_live_Rp);

			itemView.cacle_yuyue_iv = (ImageView) convertView.findViewById(R.id.cacle_yuyue_iv);
			itemView.cacle_yuyue_iv.getLayoutParams().height = (int) DisplayUtil.heightpx2px(134);
			itemView.cacle_yuyue_iv.getLayoutParams().width = (int) DisplayUtil.widthpx2px(134);

			convertView.setTag(itemView);
			currentView = convertView;
		} else {
			itemView = (MyItemView) convertView.getTag();
			currentView = convertView;
		}
		// A recycled row still carries the previous row's text, status image and badge, so these
		// are cleared before binding.
		itemView.liop_tv_title.setText("");
		itemView.liop_tv_mid.setText("");
		itemView.liop_tv_bottom.setText("");
		itemView.liop_iv_right.setImageResource(0);
		itemView.liop_iv_live.setVisibility(View.GONE);
		final MyCoursehourBooking item = getItem(position);
		if (item != null) {
			if (item.courseName != null && !TextUtils.isEmpty(item.courseName)) {
				itemView.liop_tv_title.setText(item.courseName);
			}
			if (item.coursehourName != null && !TextUtils.isEmpty(item.coursehourName)) {
				itemView.liop_tv_mid.setText(item.coursehourName);
			}

			if (mode == 2) {
				Log.info("item.status" + item.status);
				// Paid bookings may be slid open to reach cancel, while canceled ones are locked.
				if (item.status.compareTo("paid") == 0) {
					itemView.sm_id_menu.setIsCanSideslip(true);
					itemView.liop_iv_right.setImageResource(R.drawable.liop_list_item_bg_1);
				} else if (item.status.compareTo("canceled") == 0) {
					itemView.sm_id_menu.setIsCanSideslip(false);
					itemView.liop_iv_right.setImageResource(R.drawable.liop_list_item_bg_2);
				}
			} else if (mode == 1) {
				Log.info("deactivatetime=" + item.deactivatetime);
				// Slipping is allowed only when deactivatetime parses and is not earlier than
				// TimeUtil's current time; an empty value locks the row, and a parse failure
				// leaves the flag as it was.
				if (!TextUtils.isEmpty(item.deactivatetime)) {
					// The trailing Z expects a numeric zone offset such as +0800 after the
					// seconds.
					SimpleDateFormat timeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					try {
						Date deactivatetime = timeZoneFormat.parse(item.deactivatetime);
						if (deactivatetime.getTime() < TimeUtil.aquaCurrentTimeMillis()) {
							itemView.sm_id_menu.setIsCanSideslip(false);
						} else {
							itemView.sm_id_menu.setIsCanSideslip(true);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					itemView.sm_id_menu.setIsCanSideslip(false);
				}
				// Checked after the time rule, so a canceled booking stays locked even when its
				// deactivation time is still ahead.
				if (item.status.compareTo("delivered") == 0) {
					itemView.liop_iv_right.setImageResource(R.drawable.liop_list_item_bg_3);
				} else if (item.status.compareTo("canceled") == 0) {
					itemView.sm_id_menu.setIsCanSideslip(false);
					itemView.liop_iv_right.setImageResource(R.drawable.liop_list_item_bg_2);
				}
			}

			// Takes characters 0 to 10 as the date and 11 to 16 as HH:mm from each timestamp, so
			// both strings need at least 16 characters. For example, start 09:30 and end 10:15
			// give the start date, three spaces, then "09:30 - 10:15".
			if (!TextUtils.isEmpty(item.courseHourStartTime) && !TextUtils.isEmpty(item.courseHourEndTime)) {
				String resultTime = "";
				resultTime = item.courseHourStartTime.substring(0, 10) + "   " + item.courseHourStartTime.substring(11, 16) + " - "
						+ item.courseHourEndTime.substring(11, 16);
				itemView.liop_tv_bottom.setText(resultTime);
			}

			// The live badge shows only while the current time lies between startTime and endTime,
			// both ends included.
			if (item.endTime >= TimeUtil.aquaCurrentTimeMillis() && item.startTime <= TimeUtil.aquaCurrentTimeMillis()) {
				itemView.liop_iv_live.setVisibility(View.VISIBLE);
			}

			// On a press, if another row's menu is open it is closed and the event is consumed
			// (true), so that press does not go on to trigger a click. Otherwise false lets the
			// normal click run.
			itemView.liop_rl_root.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isClose = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (lastSideslipMenu != null && lastSideslipMenu.getMenuStatus() == SideslipMenu.MenuStatus.open) {
							lastSideslipMenu.closeMenu();
							lastSideslipMenu = null;
							isClose = true;
						}
					}
					return isClose;
				}
			});

			// saveParam runs for every tap, but the room check starts only in mode 1 for a booking
			// with a live course; canEnterLiveRoomHandler hides the spinner shown here.
			itemView.liop_rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentView.saveParam();
					mMyCoursehourBooking = item;
					if (mMyCoursehourBooking.mLiveCourse != null && mode == 1) {
						InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
						mMyCoursehourBooking.mLiveCourse.checkCanEnterLiveRoom(canEnterLiveRoomHandler);
					}
				}
			});

			// Records the menu as the open one after a finger lift if it ended open, and clears
			// the record otherwise; the row touch listener relies on this to close it later.
			itemView.sm_id_menu.setCallBackListener(new SideslipMenu.CallBackListener() {

				@Override
				public void onTouchUp(SideslipMenu view) {
					if (view.getMenuStatus() == SideslipMenu.MenuStatus.open) {
						lastSideslipMenu = view;
					} else {
						lastSideslipMenu = null;
					}
				}

				@Override
				public void onScrollChanged() {
				}
			});

			// Closes the open menu and stops it from sliding while the request runs, shows the
			// spinner, then stores this row's position before calling cancelBooking, which replies
			// to cancleHandler.
			itemView.cacle_yuyue_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastSideslipMenu != null) {
						lastSideslipMenu.closeMenu();
						lastSideslipMenu.setIsCanSideslip(false);
					}
					InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
					cancelPosition = position;
					item.cancelBooking(cancleHandler);
				}
			});
		}
		return currentView;
	}

	/**
	 * Stricter than showTipsDialog: it skips when the content is empty or when both button labels
	 * are empty, so a dialog with no buttons is never shown. Any dialog on screen is hidden and
	 * replaced, and each callback dismisses the dialog and clears the field.
	 */
	private void showTipsDialog1(String _content, String _button1Tip, String _button2Tip) {
		Log.info("showTipsDialog _content=" + _content);
		if (TextUtils.isEmpty(_content) || (TextUtils.isEmpty(_button1Tip) && TextUtils.isEmpty(_button2Tip))) // 内容或按钮都为空时，不显示
			return;
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.hide();
		}
		tipsDialog = null;

		tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", _content, _button1Tip, _button2Tip, true,
				new TipsDialog.OnClickListener() {

					@Override
					public void closeIconClick() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}

					@Override
					public void button2Click() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}

					@Override
					public void button1Click() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}
				}, true);
		tipsDialog.show();
	}

	/**
	 * Skips only when the content and both button labels are all empty, so text with no buttons
	 * still shows. Any dialog on screen is hidden and the field is replaced; each listener
	 * callback dismisses the dialog and resets the field to null.
	 */
	private void showTipsDialog(String _content, String _button1Tip, String _button2Tip) {
		Log.info("showTipsDialog _content=" + _content);
		if (TextUtils.isEmpty(_content) && (TextUtils.isEmpty(_button1Tip) && TextUtils.isEmpty(_button2Tip))) // 如果没有输入，不显示
			return;
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.hide();
		}
		tipsDialog = null;

		tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", _content, _button1Tip, _button2Tip, true,
				new TipsDialog.OnClickListener() {

					@Override
					public void closeIconClick() {
						if (tipsDialog != null) {
							tipsDialog.dismiss();
							tipsDialog = null;
						}
					}

					@Override
					public void button2Click() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}

					@Override
					public void button1Click() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}
				}, true);
		tipsDialog.show();
	}

	/**
	 * 将带时区的时间字符串转换为 yyyy.MM.dd 格式，解析失败返回空字符串
	 */
	public String dateFormat(String time) {
		String result = "";
		SimpleDateFormat timeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			Date parse = timeZoneFormat.parse(time);
			result = new SimpleDateFormat("yyyy.MM.dd").format(parse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Holder for the views found once per inflated row; getView stores it in the row's tag and
	 * reads it back for recycled views.
	 */
	public class MyItemView {
		public SideslipMenu sm_id_menu = null;
		public RelativeLayout liop_rl_root = null;
		public RelativeLayout liop_rl_root_1 = null;
		public TextView liop_tv_title = null;
		public View liop_v_line = null;
		public RelativeLayout liop_rl_mid = null;
		public ImageView liop_iv_left = null;
		public ImageView liop_iv_right = null;
		public View liop_v_line_1 = null;
		public TextView liop_tv_mid = null;
		public TextView liop_tv_bottom = null;
		public ImageView liop_iv_live = null;
		public ImageView cacle_yuyue_iv = null;
	}
}
