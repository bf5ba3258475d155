/*
 * Shows a two-column grid of practice courses with four bottom tabs that jump to its sections, a
 * rotating booking banner and a repeating status refresh. showed() puts a header item into
 * firstPageDatas and requests the course lists. liveCourseLianXiListHandler then splices the
 * sections into that same list, which the adapter is given, and starts two MyRunLastHandler loops:
 * refreshHandler re-polls course status every REFRESH_TIME ms, and
 * refreshMyCoursehourBookingHandler rotates unexpired bookings through position 1. Item clicks run
 * an asynchronous check whose handler opens a dialog, a tips box or another page, calling
 * saveParam() first. hidden() pauses both loops, and destory() stops them and drops the data.
 */
package com.syterix.libenglishcorner.tabpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.LianXiYuanDiAdapter;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseLianXiList;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mydatatif.aquapass.MyCoursehourBookingList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LianXiYuanDiPager extends TabPager {
	
	private static Logger Log = Logger.getLogger(LianXiYuanDiPager.class);
	private UnionGlobalData unionGlobalData;
	private ClassUser classUser;
	private ImageView tab0Icon_iv, tab1Icon_iv, tab2Icon_iv, tab3Icon_iv;
	private TextView tab0Txt_tv, tab1Txt_tv, tab2Txt_tv, tab3Txt_tv;
	private RelativeLayout tab3_rl;
	private RecyclerView recyclerView_rv;
	private GridLayoutManager gridLayoutManager;
	private LiveCourseLianXiList liveCourseLianXiList;
	/**
	 * Vertical scroll offset in pixels, summed from every onScrolled dy. The tab clicks treat it
	 * as the absolute offset from the top and scroll by the difference to their target.
	 */
	private int currentScrollY;
	private TipsDialog tipsDialog;
	private LianXiKeTabDialog lianXiKeTabDialog;
	/** Selected bottom tab, 0 to 3. */
	private int selectTabIndex;
	private LianXiYuanDiAdapter lianXiYuanDiAdapter;
	private ArrayList<MyCoursehourBooking> myCoursehourBookingData;
	/**
	 * Delay between status polls; updateStatusHandler re-posts with it after each response.
	 */
	private static final long REFRESH_TIME = 5000;
	/**
	 * How long each booking stays in the banner before the next one replaces it.
	 */
	private static final long REFRESH_MY_COURSE_HOUR_BOOKING_TIME = 5000;
	private ArrayList<FirstPageData> firstPageDatas;
	/**
	 * Offset to restore, applied once as a scrollBy after the course list first arrives.
	 */
	private int paramScrollY;
	private MyCoursehourBookingList myCoursehourBookingList;
	/**
	 * True from showed() until hidden() or destory(); the banner loop changes nothing while it is
	 * false.
	 */
	private boolean isShowed;
	/**
	 * Index into myCoursehourBookingData of the next booking to show, kept inside the list by
	 * modulo and by wrap-around on removal.
	 */
	private int myCoursehourBookingIndex;
	/**
	 * Row count of the "my practice" section as inserted, spacer and title rows included; the next
	 * three sizes follow the same rule, and the tab clicks add them up to find where a section
	 * starts.
	 */
	private int myLiveCourseLianXiDataSize;
	private int heiXiKeLianXiDataSize;
	private int xiaoBanDataSize;
	/**
	 * Stays 0 when the VIP list is empty, which hides tab 3 and makes its click only log.
	 */
	private int yuYueBanDataSize;
	/**
	 * Set once the first course list response is handled; until then every tab click is ignored,
	 * because the section sizes are still zero.
	 */
	private boolean isLiveCourseLianXiListHandlerBack;
	
	/**
	 * _selectTabIndex and _paramScrollY restore the sub-tab and scroll offset. Without a user from
	 * getPasSUser, showed() loads nothing.
	 */
	public LianXiYuanDiPager(Context context, UnionGlobalData _unionGlobalData, int _selectTabIndex, int _paramScrollY) {
		super(context);
		unionGlobalData = _unionGlobalData;
		selectTabIndex = _selectTabIndex;
		paramScrollY = _paramScrollY;
		if (unionGlobalData != null) {
			classUser = unionGlobalData.getPasSUser();
		}
	}
	
	/**
	 * Inflates the pager, sizes and wires the four bottom tabs, builds the two-column grid and its
	 * adapter over firstPageDatas, and routes adapter callbacks. Every later change to
	 * firstPageDatas is followed by a notify call on this adapter.
	 */
	@Override
	public View initialize() {
		Log.info("initialize");
		// Must exist before showed() adds the header item, so initialize() has to run first.
		firstPageDatas = new ArrayList<>();
		View view = View.inflate(mContext, R.layout.modm_ecfp_lian_xi_yuan_di_pager, null);
		LinearLayout tabsRoot_ll = (LinearLayout) view.findViewById(R.id.modm_ecfp_lxp_tabsRoot_ll);
		ViewUtils.setViewLayoutParams(tabsRoot_ll, -1, 102);
		
		RelativeLayout tab0_rl = (RelativeLayout) view.findViewById(R.id.modm_ecfp_lxp_tab0_rl);
		tab0_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first list response the whole click is skipped, including the tab
				// highlight.
				if (isLiveCourseLianXiListHandlerBack) {
					setTabStatus(0);
					if (myLiveCourseLianXiDataSize > 0) {
						// Scrolling by the negative of the tracked offset returns to the very top.
						recyclerView_rv.scrollBy(0, 0 - currentScrollY);
					} else {
						Log.info("没有我的练习课！");
					}
				}
			}
		});
		tab0Icon_iv = (ImageView) view.findViewById(R.id.modm_ecfp_lxp_tab0Icon_iv);
		ViewUtils.setViewLayoutParams(tab0Icon_iv, 39, 50);
		tab0Txt_tv = (TextView) view.findViewById(R.id.modm_ecfp_lxp_tab0Txt_tv);
		ViewUtils.setViewLayoutParams(tab0Txt_tv, -1, -1, new float[] { 0, 3 });
		tab0Txt_tv.setTextSize(DisplayUtil.px2sp(21));
		
		RelativeLayout tab1_rl = (RelativeLayout) view.findViewById(R.id.modm_ecfp_lxp_tab1_rl);
		tab1_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLiveCourseLianXiListHandlerBack) {
					setTabStatus(1);
					if (heiXiKeLianXiDataSize > 0) {
						// sum the heights of all items above the section to scroll to
						int itemTotalHeight = 0;
						// The +1 covers the item inserted at index 0 in showed(), ahead of the
						// first section. The booking banner at index 1 adds one more row when shown.
						for (int i = 0; i < myLiveCourseLianXiDataSize + 1 + (lianXiYuanDiAdapter.getItemViewType(1) == 6 ? 1 : 0); i++) {
							FirstPageData firstPageData = firstPageDatas.get(i);
							if (firstPageData != null) {
								// Heights are fixed per view type in design pixels and converted
								// by DisplayUtil.heightpx2px; a change to any item layout has to
								// be mirrored here and in the other two tab handlers, or the jump
								// lands off target.
								switch (firstPageData.getViewType()) {
								case 2:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(70);
									break;
								case 6:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(79);
									break;
								case 0:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(328);
									break;
								case 8:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(251);
									break;
								case 7:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(305);
									break;
								case 1:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(8);
									break;
								}
							}
						}
						// The target section's first row ends up at the top wherever the list
						// currently is.
						recyclerView_rv.scrollBy(0, itemTotalHeight - currentScrollY);
					} else {
						Log.info("没有核心课练习！");
					}
				}
			}
		});
		tab1Icon_iv = (ImageView) view.findViewById(R.id.modm_ecfp_lxp_tab1Icon_iv);
		ViewUtils.setViewLayoutParams(tab1Icon_iv, 35, 41);
		tab1Txt_tv = (TextView) view.findViewById(R.id.modm_ecfp_lxp_tab1Txt_tv);
		ViewUtils.setViewLayoutParams(tab1Txt_tv, -1, -1, new float[] { 0, 3 });
		tab1Txt_tv.setTextSize(DisplayUtil.px2sp(21));
		
		RelativeLayout tab2_rl = (RelativeLayout) view.findViewById(R.id.modm_ecfp_lxp_tab2_rl);
		tab2Icon_iv = (ImageView) view.findViewById(R.id.modm_ecfp_lxp_tab2Icon_iv);
		ViewUtils.setViewLayoutParams(tab2Icon_iv, 35, 41);
		tab2Txt_tv = (TextView) view.findViewById(R.id.modm_ecfp_lxp_tab2Txt_tv);
		ViewUtils.setViewLayoutParams(tab2Txt_tv, -1, -1, new float[] { 0, 3 });
		tab2Txt_tv.setTextSize(DisplayUtil.px2sp(21));
		tab2_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLiveCourseLianXiListHandlerBack) {
					setTabStatus(2);
					if (xiaoBanDataSize > 0) {
						int itemTotalHeight = 0;
						// The sum now also runs through the core-course section, whose items are
						// half-width type 5 cells.
						for (int i = 0; i < myLiveCourseLianXiDataSize + 1 + heiXiKeLianXiDataSize + (lianXiYuanDiAdapter.getItemViewType(1) == 6 ? 1 : 0); i++) {
							FirstPageData firstPageData = firstPageDatas.get(i);
							if (firstPageData != null) {
								switch (firstPageData.getViewType()) {
								case 2:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(70);
									break;
								case 6:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(79);
									break;
								case 0:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(328);
									break;
								case 8:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(251);
									break;
								case 7:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(305);
									break;
								// Example: three type 5 cells get span indexes 0, 1, 0, so two
								// rows of 309 are counted.
								case 5:
									// two items share a row, count only the first span
									if (lianXiYuanDiAdapter.getSpanIndex(i) % 2 == 0) {
										itemTotalHeight += (int) DisplayUtil.heightpx2px(309);
									}
									break;
								case 1:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(8);
									break;
								}
							}
						}
						recyclerView_rv.scrollBy(0, itemTotalHeight - currentScrollY);
					} else {
						Log.info("没有小班！");
					}
				}
			}
		});
		tab3_rl = (RelativeLayout) view.findViewById(R.id.modm_ecfp_lxp_tab3_rl);
		tab3Icon_iv = (ImageView) view.findViewById(R.id.modm_ecfp_lxp_tab3Icon_iv);
		ViewUtils.setViewLayoutParams(tab3Icon_iv, 42, 42);
		tab3Txt_tv = (TextView) view.findViewById(R.id.modm_ecfp_lxp_tab3Txt_tv);
		ViewUtils.setViewLayoutParams(tab3Txt_tv, -1, -1, new float[] { 0, 3 });
		tab3Txt_tv.setTextSize(DisplayUtil.px2sp(21));
		tab3_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLiveCourseLianXiListHandlerBack) {
					setTabStatus(3);
					if (yuYueBanDataSize > 0) {
						int itemTotalHeight = 0;
						// The small-class section is added as well; the VIP section comes last, so
						// nothing after it is summed.
						for (int i = 0; i < myLiveCourseLianXiDataSize + 1 + heiXiKeLianXiDataSize + xiaoBanDataSize + (lianXiYuanDiAdapter.getItemViewType(1) == 6 ? 1 : 0); i++) {
							FirstPageData firstPageData = firstPageDatas.get(i);
							if (firstPageData != null) {
								switch (firstPageData.getViewType()) {
								case 2:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(70);
									break;
								case 6:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(79);
									break;
								case 0:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(328);
									break;
								case 8:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(251);
									break;
								case 7:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(305);
									break;
								case 5:
									if (lianXiYuanDiAdapter.getSpanIndex(i) % 2 == 0) {
										itemTotalHeight += (int) DisplayUtil.heightpx2px(309);
									}
									break;
								case 1:
									itemTotalHeight += (int) DisplayUtil.heightpx2px(8);
									break;
								}
							}
						}
						recyclerView_rv.scrollBy(0, itemTotalHeight - currentScrollY);
					} else {
						Log.info("没有预约班！");
					}
				}
			}
		});
		
		recyclerView_rv = (RecyclerView) view.findViewById(R.id.modm_ecfp_lxp_recyclerView_rv);
		((SimpleItemAnimator) recyclerView_rv.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Log.info("onScrolled dy=" + dy);
				// This sum is the only scroll position the pager keeps, and programmatic scrollBy
				// calls reach it through onScrolled too.
				currentScrollY += dy;
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				Log.info("onScrollStateChanged newState=" + newState);
				// Once scrolling stops, the rows in view are rebound so their status matches the
				// latest data.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int start = gridLayoutManager.findFirstVisibleItemPosition();
					int end = gridLayoutManager.findLastVisibleItemPosition();
					lianXiYuanDiAdapter.notifyItemRangeChanged(start, end - start + 1);
				}
			}
		});
		
		gridLayoutManager = new GridLayoutManager(mContext, 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Full-width rows take both spans; only type 5 course cells take one, so they pair
				// up two per row. Any other type returns -1.
				int type = lianXiYuanDiAdapter.getItemViewType(position);
				int spanSize = -1;
				switch (type) {
				case 0:
				case 1:
				case 2:
				case 6:
				case 7:
				case 8:
					spanSize = 2;
					break;
				case 5:
					spanSize = 1;
					break;
				}
				return spanSize;
			}
		});
		recyclerView_rv.setLayoutManager(gridLayoutManager);
		
		lianXiYuanDiAdapter = new LianXiYuanDiAdapter(mContext, firstPageDatas, gridLayoutManager);
		lianXiYuanDiAdapter.setCallBackListener(new LianXiYuanDiAdapter.CallBackListener() {
			// The first non-empty category matching one of three values decides the action; other
			// categories are skipped, and a course with no match does nothing. The clicked course
			// is stored in liveCourse for the handlers and the dialog.
			@Override
			public void onItemClick(LiveCourse _liveCourse) {
				Log.info("onItemClick _liveCourse=" + _liveCourse);
				if (_liveCourse != null) {
					liveCourse = _liveCourse;
					if (liveCourse.category != null) {
						for (int i = 0; i < liveCourse.category.length; i++) {
							String category = _liveCourse.category[i];
							if (!TextUtils.isEmpty(category)) {
								if (category.compareTo("outofschool/liveroom") == 0) {
									InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
									// The detail response arrives on getLiveCourseDetailhandler,
									// which hides this spinner.
									liveCourse.getDetail(getLiveCourseDetailhandler);
									return;
								} else if (category.compareTo("outofschool/liveroom_signup") == 0
										|| category.compareTo("outofschool/liveroom_xiaoban") == 0) {
									// A true result opens the dialog at once; otherwise the
									// spinner stays up until checkIsOwnHandler runs and hides it.
									if (_liveCourse.checkIsOwn(checkIsOwnHandler)) {
										showLianXiDiaLog();
									} else InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
									return;
								} else if (category.compareTo("outofschool/liveroom_vip") == 0) {
									// VIP courses open the dialog with no ownership check.
									showLianXiDiaLog();
									return;
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onMyYuYueClick() {
				Log.info("onMyYuYueClick");
				// Every callback that leaves this pager calls saveParam() first so the position
				// can be restored on return.
				saveParam();
				CommonLibEnglishCorner.openMyCoursehourBookingPage(unionGlobalData, 0);
			}
			
			@Override
			public void onMyCoursehourBookingClick(MyCoursehourBooking _myCoursehourBooking) {
				Log.info("onMyCoursehourBookingClick _myCoursehourBooking=" + _myCoursehourBooking);
				if (_myCoursehourBooking != null && _myCoursehourBooking.mLiveCourse != null) {
					Log.info("onMyCoursehourBookingClick _myCoursehourBooking.courseName=" + _myCoursehourBooking.courseName);
					InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
					// The result goes to checkCanEnterLiveRoomHandler, which opens the detail page
					// from the courseHour and liveCourse fields.
					_myCoursehourBooking.mLiveCourse.checkCanEnterLiveRoom(checkCanEnterLiveRoomHandler);
				}
			}
			
			@Override
			public void onAdPlayerClick(String _adLink) {
				Log.info("onAdPlayerClick _adLink=" + _adLink);
				if (InitLibEnglishCorner.mICallback != null) {
					InitLibEnglishCorner.mICallback.onAdPlayerClick(_adLink);
				}
			}
		});
		recyclerView_rv.setAdapter(lianXiYuanDiAdapter);
		return view;
	}
	
	/**
	 * Runs each time the pager comes into view. The first time it adds the type 0 header at index
	 * 0, from which every section index is counted, and requests the course lists; later times
	 * only restart the status poll and booking banner that hidden() stopped.
	 */
	@Override
	public void showed() {
		Log.info("showed");
		isShowed = true;
		if (classUser != null) {
			setTabStatus(selectTabIndex);
			if (liveCourseLianXiList == null) {
				firstPageDatas.add(new FirstPageData(0, "XYZD_MOB_003"));
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
				liveCourseLianXiList = new LiveCourseLianXiList(unionGlobalData, classUser);
				liveCourseLianXiList.myLiveCourseUpdate(liveCourseLianXiListHandler);
			} else {
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
				getMyCoursehourBookingData();
			}
		}
	}
	
	/**
	 * Highlights the given tab and dims the other three; an index outside 0 to 3 is stored but
	 * changes no icon.
	 */
	private void setTabStatus(int _tabIndex) {
		Log.info("setTabStatus _tabIndex=" + _tabIndex);
		selectTabIndex = _tabIndex;
		if (selectTabIndex == 0) {
			tab0Icon_iv.setImageResource(R.drawable.modm_ecfp_lxyd_bottom_tab_mlxk_sel);
			tab0Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_sel));
			tab1Icon_iv.setImageResource(R.drawable.tmc_bottom_kecheng_nor);
			tab1Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab2Icon_iv.setImageResource(R.drawable.tmc_bottom_daban_nor);
			tab2Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab3Icon_iv.setImageResource(R.drawable.tmc_bottom_xiaoban_nor);
			tab3Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
		} else if (selectTabIndex == 1) {
			tab0Icon_iv.setImageResource(R.drawable.modm_ecfp_lxyd_bottom_tab_mlxk_nor);
			tab0Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab1Icon_iv.setImageResource(R.drawable.tmc_bottom_kecheng_sel);
			tab1Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_sel));
			tab2Icon_iv.setImageResource(R.drawable.tmc_bottom_daban_nor);
			tab2Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab3Icon_iv.setImageResource(R.drawable.tmc_bottom_xiaoban_nor);
			tab3Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
		} else if (selectTabIndex == 2) {
			tab0Icon_iv.setImageResource(R.drawable.modm_ecfp_lxyd_bottom_tab_mlxk_nor);
			tab0Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab1Icon_iv.setImageResource(R.drawable.tmc_bottom_kecheng_nor);
			tab1Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab2Icon_iv.setImageResource(R.drawable.tmc_bottom_daban_sel);
			tab2Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_sel));
			tab3Icon_iv.setImageResource(R.drawable.tmc_bottom_xiaoban_nor);
			tab3Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
		} else if (selectTabIndex == 3) {
			tab0Icon_iv.setImageResource(R.drawable.modm_ecfp_lxyd_bottom_tab_mlxk_nor);
			tab0Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab1Icon_iv.setImageResource(R.drawable.tmc_bottom_kecheng_nor);
			tab1Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab2Icon_iv.setImageResource(R.drawable.tmc_bottom_daban_nor);
			tab2Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_nor));
			tab3Icon_iv.setImageResource(R.drawable.tmc_bottom_xiaoban_sel);
			tab3Txt_tv.setTextColor(mContext.getResources().getColor(R.color.ec_bottom_txt_sel));
		}
	}
	
	/**
	 * Collects each section in datas, records its size, then inserts it after the header at the
	 * sum of the earlier sizes plus one. The order is my practice, core courses, small classes,
	 * then VIP classes when that list has items.
	 */
	private Handler liveCourseLianXiListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("liveCourseLianXiListHandler msg.what=" + msg.what);
			if (firstPageDatas == null) {
				return false; // the pager was destroyed (the page left) before the list came back
			}
			isLiveCourseLianXiListHandlerBack = true;
			ArrayList<FirstPageData> datas = new ArrayList<>();
			datas.add(new FirstPageData(1, null));
			datas.add(new FirstPageData(2, new TitleData(R.drawable.tmc_title_leftimage_bg, "我的练习课")));
			if (liveCourseLianXiList != null) {
				// The type 8 row sits right under the title when the user has a VIP liveroom.
				if (liveCourseLianXiList.hasLiveroomVIP) {
					datas.add(new FirstPageData(8, null));
				}
				ArrayList<LiveCourse> myLiveCourselist = liveCourseLianXiList.getMyLiveCourselist(null);
				if (myLiveCourselist != null && myLiveCourselist.size() > 0) {
					for (int i = 0; i < myLiveCourselist.size(); i++) {
						datas.add(new FirstPageData(7, myLiveCourselist.get(i)));
					}
					myLiveCourselist.clear();
				}
			}
			myLiveCourseLianXiDataSize = datas.size();
			firstPageDatas.addAll(1, datas);
			datas.clear();
			
			datas.add(new FirstPageData(1, null));
			datas.add(new FirstPageData(2, new TitleData(R.drawable.tmc_title_leftimage_bg, "全部核心课练习")));
			if (liveCourseLianXiList != null) {
				ArrayList<LiveCourse> liveroomList = liveCourseLianXiList.getLiveroomList(null);
				if (liveroomList != null && liveroomList.size() > 0) {
					for (int i = 0; i < liveroomList.size(); i++) {
						datas.add(new FirstPageData(5, liveroomList.get(i)));
					}
					liveroomList.clear();
				}
			}
			heiXiKeLianXiDataSize = datas.size();
			// The offset is 1 for the header plus the earlier section, so sections keep their
			// order.
			firstPageDatas.addAll(myLiveCourseLianXiDataSize + 1, datas);
			datas.clear();
			
			datas.add(new FirstPageData(1, null));
			datas.add(new FirstPageData(2, new TitleData(R.drawable.tmc_title_leftimage_bg, "全部小班")));
			if (liveCourseLianXiList != null) {
				ArrayList<LiveCourse> liveroomSignupList = liveCourseLianXiList.getLiveroomSignupList(null);
				if (liveroomSignupList != null && liveroomSignupList.size() > 0) {
					for (int i = 0; i < liveroomSignupList.size(); i++) {
						datas.add(new FirstPageData(5, liveroomSignupList.get(i)));
					}
					liveroomSignupList.clear();
				}
			}
			xiaoBanDataSize = datas.size();
			firstPageDatas.addAll(myLiveCourseLianXiDataSize + 1 + heiXiKeLianXiDataSize, datas);
			datas.clear();
			
			// Unlike the others, this section gets no spacer or title unless the VIP list has
			// items, which leaves yuYueBanDataSize at 0.
			if (liveCourseLianXiList != null) {
				ArrayList<LiveCourse> liveroomVIPList = liveCourseLianXiList.getLiveroomVIPList(null);
				if (liveroomVIPList != null && liveroomVIPList.size() > 0) {
					datas.add(new FirstPageData(1, null));
					datas.add(new FirstPageData(2, new TitleData(R.drawable.tmc_title_leftimage_bg, "全部预约班")));
					
					for (int i = 0; i < liveroomVIPList.size(); i++) {
						datas.add(new FirstPageData(5, liveroomVIPList.get(i)));
					}
					liveroomVIPList.clear();
					yuYueBanDataSize = datas.size();
					firstPageDatas.addAll(myLiveCourseLianXiDataSize + 1 + heiXiKeLianXiDataSize + xiaoBanDataSize, datas);
					datas.clear();
				}
			}
			lianXiYuanDiAdapter.notifyDataSetChanged();
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (yuYueBanDataSize > 0) {
				tab3_rl.setVisibility(View.VISIBLE);
			} else {
				tab3_rl.setVisibility(View.GONE);
			}
			// Restores the offset passed to the constructor, once per list load.
			recyclerView_rv.scrollBy(0, paramScrollY);
			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessage(0);
			}
			// The banner starts only after the sections exist, so its row can be inserted at
			// position 1 above them.
			getMyCoursehourBookingData();
			return false;
		}
	});
	
	/**
	 * Status poll: calls cancel() first, then asks the course list to update its status;
	 * updateStatusHandler re-posts after REFRESH_TIME, so polls run one after another while the
	 * pager is shown.
	 */
	private MyRunLastHandler refreshHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("refreshHandler");
			if (refreshHandler != null) refreshHandler.cancel();
			// Only posted once liveCourseLianXiList exists: from the list handler, or from
			// showed() when the list is already loaded.
			liveCourseLianXiList.updateStatus(updateStatusHandler);
			return false;
		}
	});
	
	private Handler updateStatusHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateStatusHandler msg.what=" + msg.what);
			// Only the rows in view are rebound; off-screen rows pick up the new status when bound
			// on scroll.
			int start = gridLayoutManager.findFirstVisibleItemPosition();
			int end = gridLayoutManager.findLastVisibleItemPosition();
			lianXiYuanDiAdapter.notifyItemRangeChanged(start, end - start + 1);
			if (refreshHandler != null) {
				// Re-posting from the response makes the next poll wait for the previous one;
				// after destory() the handler is null and the loop ends.
				refreshHandler.sendEmptyMessageDelayed(0, REFRESH_TIME);
			}
			return false;
		}
	});
	
	/**
	 * Course hour picked in the dialog; checkCanEnterLiveRoomHandler passes it to the detail page.
	 */
	private CourseHour courseHour;
	/**
	 * Course last clicked in the list; the ownership handlers and the dialog read it.
	 */
	private LiveCourse liveCourse;
	
	/**
	 * After the liveroom detail arrives, runs the ownership check for it. A true result opens the
	 * dialog now; otherwise the spinner is shown again until relatedLiveCourseCheckIsOwnHandler
	 * handles the answer.
	 */
	private Handler getLiveCourseDetailhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLiveCourseDetailhandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (liveCourse == null || liveCourse.checkIsOwn(relatedLiveCourseCheckIsOwnHandler) == false) {
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
			} else {
				showLianXiDiaLog();
			}
			return false;
		}
	});
	
	/**
	 * what 0 opens the dialog; any other value opens the about page of the first related course,
	 * if one exists.
	 */
	private Handler relatedLiveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("relatedLiveCourseCheckIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				showLianXiDiaLog();
			} else {
				if (liveCourse != null && liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0 && liveCourse.relatedLiveCourseList[0] != null) {
					saveParam();
					CommonLibLiveLecture.openLiveCourseAboutPage(unionGlobalData, liveCourse.relatedLiveCourseList[0], false, 0, false, false);
				}
			}
			return false;
		}
	});
	
	/**
	 * what 0 opens the dialog; otherwise a course with stock checking and no places left gets a
	 * "full" notice, and any other course opens the sign-up page.
	 */
	private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				showLianXiDiaLog();
			} else {
				if (liveCourse != null) {
					// When need_check_inventory is false the count is ignored, even at zero.
					if (liveCourse.need_check_inventory && liveCourse.inventory_current == 0) {
						String message = "抱歉，\"" + liveCourse.coursename + "\"已报满，下次抓紧哦。";
						showTipsDialog(message, "关闭", null);
					} else {
						saveParam();
						CommonLibEnglishCorner.openRegisteredSignupPage(unionGlobalData, liveCourse);
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * what 0 opens the course-hour detail page in the small player window, what 1 says the room is
	 * too crowded, and other values only hide the spinner.
	 */
	private Handler checkCanEnterLiveRoomHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkCanEnterLiveRoomHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				saveParam();
				CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", courseHour, liveCourse, null, null, false);
			} else if (msg.what == 1) {
				showTipsDialog("直播室人数过多,请稍后进入", "确定", null);
			}
			return false;
		}
	});
	
	/**
	 * Opens the practice dialog for liveCourse unless one is already showing, so repeated clicks
	 * do not stack dialogs. liveCourse must be set before the call.
	 */
	private void showLianXiDiaLog() {
		Log.info("showLianXiDiaLog");
		if (lianXiKeTabDialog == null || lianXiKeTabDialog.isShowing() == false) {
			lianXiKeTabDialog = new LianXiKeTabDialog(mContext, unionGlobalData, unionGlobalData.getTifUser(), true, "close_icon_location_top", liveCourse.category, liveCourse, "focus_course_list_tab", new LianXiKeTabDialog.OnClickListener() {
				
				@Override
				public void yuYueClick(LiveCourse _liveCourse) {
					Log.info("yuYueClick _liveCourse=" + _liveCourse);
					saveParam();
					CommonLibEnglishCorner.openReservationPage(_liveCourse, unionGlobalData);
				}
				
				@Override
				public void pingYuClick(LiveCourse _liveCourse) {
					Log.info("pingYuClick _liveCourse=" + _liveCourse);
					saveParam();
					CommonLibEnglishCorner.openCoursehourCommentPage(unionGlobalData, _liveCourse);
				}
				
				@Override
				public void listItemClick(CourseHour _courseHour) {
					// A course hour without an ID shows a toast instead of the entry check; the
					// dialog closes either way.
					if (_courseHour != null && !TextUtils.isEmpty(_courseHour.courseHourID)) {
						if (liveCourse != null) {
							courseHour = _courseHour;
							InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
							liveCourse.checkCanEnterLiveRoom(checkCanEnterLiveRoomHandler);
						}
					} else {
						MyToast.show("没有课时", Toast.LENGTH_SHORT);
					}
					lianXiKeTabDialog.dismiss();
					lianXiKeTabDialog = null;
				}
				
				@Override
				public void closeIconClick() {
					if (lianXiKeTabDialog != null) {
						lianXiKeTabDialog.dismiss();
						lianXiKeTabDialog = null;
					}
				}
			});
			if (lianXiKeTabDialog.isShowing() == false) {
				lianXiKeTabDialog.show();
			}
		}
	}
	
	/**
	 * Pauses both loops; with isShowed false, a banner message that still runs leaves the list
	 * untouched.
	 */
	@Override
	public void hidden() {
		Log.info("hidden");
		isShowed = false;
		refreshHandler.cancel();
		refreshMyCoursehourBookingHandler.cancel();
	}
	
	/**
	 * Writes the outer tab index 1, the scroll offset and the selected sub-tab into the current
	 * page's parameter JSON. Does nothing when no page manager or current page is found.
	 */
	@Override
	public void saveParam() {
		Log.info("saveParam");
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
			if (currentPage != null) {
				JSONObject pageParameter = currentPage.getPageParameter();
				if (pageParameter == null) {
					pageParameter = new JSONObject();
				}
				try {
					Log.info("currentScrollY=" + currentScrollY);
					pageParameter.put("param_select_tab_index", 1);
					pageParameter.put("param_li_xi_yuan_di_ke_scroll_y", currentScrollY);
					pageParameter.put("param_li_xi_yuan_di_select_tab_index", selectTabIndex);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	/**
	 * Nulls both loop handlers after cancelling, so a late response that would re-post finds null
	 * and stops. A null firstPageDatas makes a late course list response return early, and open
	 * dialogs are dismissed.
	 */
	@Override
	public void destory() {
		Log.info("destory");
		isShowed = false;
		if (refreshHandler != null) refreshHandler.cancel();
		refreshHandler = null;
		if (refreshMyCoursehourBookingHandler != null) refreshMyCoursehourBookingHandler.cancel();
		refreshMyCoursehourBookingHandler = null;
		// The adapter is destroyed only when it holds rows.
		if (gridLayoutManager != null && lianXiYuanDiAdapter != null && lianXiYuanDiAdapter.getItemCount() > 0) {
			lianXiYuanDiAdapter.destroy();
		}
		if (myCoursehourBookingData != null && myCoursehourBookingData.size() > 0) {
			myCoursehourBookingData.clear();
		}
		if (firstPageDatas != null && firstPageDatas.size() > 0) {
			firstPageDatas.clear();
		}
		firstPageDatas = null;
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
		if (lianXiKeTabDialog != null && lianXiKeTabDialog.isShowing()) {
			lianXiKeTabDialog.dismiss();
		}
	}
	
	/**
	 * Replaces any showing tips box with a new one. It needs non-empty content and at least one
	 * non-empty button label, otherwise nothing is shown; each button and the close icon dismiss
	 * it and clear the field.
	 */
	private void showTipsDialog(String _content, String _button1Text, String _button2Text) {
		Log.info("showTipsDialog _content=" + _content);
		if (!TextUtils.isEmpty(_content)) {
			if (!TextUtils.isEmpty(_button1Text) || !TextUtils.isEmpty(_button2Text)) {
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.hide();
				}
				tipsDialog = null;
				tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", _content, _button1Text, _button2Text, true, new TipsDialog.OnClickListener() {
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
		}
	}
	
	/**
	 * With cached bookings left, goes straight to the banner loop; otherwise fetches them through
	 * a MyCoursehourBookingList that is created once and reused.
	 */
	private void getMyCoursehourBookingData() {
		Log.info("getMyCoursehourBookingData");
		if (myCoursehourBookingData != null && myCoursehourBookingData.size() > 0) {
			if (refreshMyCoursehourBookingHandler != null) {
				refreshMyCoursehourBookingHandler.sendEmptyMessage(0);
			}
		} else {
			if (myCoursehourBookingList == null) {
				myCoursehourBookingList = new MyCoursehourBookingList(unionGlobalData, 3);
			}
			myCoursehourBookingList.update(getMyCoursehourBookingDataHandler);
		}
	}
	
	private Handler getMyCoursehourBookingDataHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getMyCoursehourBookingDataHandler msg.what=" + msg.what);
			// The result replaces the cached list, then the banner loop starts.
			myCoursehourBookingData = myCoursehourBookingList.getList(myCoursehourBookingData);
			if (refreshMyCoursehourBookingHandler != null) {
				refreshMyCoursehourBookingHandler.sendEmptyMessage(0);
			}
			return false;
		}
	});
	
	/**
	 * Banner loop: each run shows one unexpired booking at position 1, inserting the type 6 row
	 * the first time and updating it after, then moves on and re-posts. Expired bookings are
	 * dropped and the loop runs again at once; with none left the banner row is removed.
	 */
	private MyRunLastHandler refreshMyCoursehourBookingHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("refreshMyCoursehourBookingHandler myCoursehourBookingIndex=" + myCoursehourBookingIndex + "; isShowed=" + isShowed);
			if (refreshMyCoursehourBookingHandler != null) {
				refreshMyCoursehourBookingHandler.cancel();
				if (isShowed) {
					if (myCoursehourBookingData != null && myCoursehourBookingData.size() > 0) {
						MyCoursehourBooking myCoursehourBooking = myCoursehourBookingData.get(myCoursehourBookingIndex);
						if (myCoursehourBooking.endTime > TimeUtil.aquaCurrentTimeMillis()) {
							// show the current booking at position 1, rotating through the bookings
							if (lianXiYuanDiAdapter.getItemViewType(1) == 6) {
								lianXiYuanDiAdapter.getItemData(1).setData(myCoursehourBooking);
								lianXiYuanDiAdapter.notifyItemRangeChanged(1, 1);
							} else {
								firstPageDatas.add(1, new FirstPageData(6, myCoursehourBooking));
								lianXiYuanDiAdapter.notifyItemRangeInserted(1, 1);
							}
							// Example: with 3 bookings the index goes 0, 1, 2, 0, so each shows
							// for five seconds in turn.
							myCoursehourBookingIndex++;
							myCoursehourBookingIndex %= myCoursehourBookingData.size();
							refreshMyCoursehourBookingHandler.sendEmptyMessageDelayed(0, REFRESH_MY_COURSE_HOUR_BOOKING_TIME);
						} else {
							// Removal shifts the next booking into this index, so only wrap-around
							// is needed; removing index 2 of 3 leaves size 2 and resets the index
							// to 0.
							myCoursehourBookingData.remove(myCoursehourBookingIndex);
							if (myCoursehourBookingIndex == myCoursehourBookingData.size()) {
								myCoursehourBookingIndex = 0;
							}
							// Runs again at once to show the booking now at this index, or to
							// remove the banner when none remain.
							refreshMyCoursehourBookingHandler.sendEmptyMessage(0);
						}
					} else {
						// Position 1 is type 6 only while the banner row is present, so this check
						// keeps header and section rows from being removed.
						if (lianXiYuanDiAdapter.getItemViewType(1) == 6) {
							firstPageDatas.remove(1);
							lianXiYuanDiAdapter.notifyItemRangeRemoved(1, 1);
						}
					}
				}
			}
			return false;
		}
	});
}
