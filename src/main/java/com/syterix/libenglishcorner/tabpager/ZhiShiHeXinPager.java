/*
 * Shows one tab of live courses for a single category in a three-column RecyclerView grid, where
 * each category gets its own head item, titles and saved scroll key. initialize() must run first,
 * because it creates the item list that showed() and the adapter share. The first showed() adds a
 * type-0 head item and starts an asynchronous course search. getDataHandler then appends a
 * "bought" section and an "all" section and restores the scroll offset passed in. A click checks
 * whether the course is owned, either at once or later through checkIsOwnHandler. saveParam()
 * writes the tab index and the accumulated scroll offset into the current page's parameter object.
 */
package com.syterix.libenglishcorner.tabpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.ZhiShiHeXinAdapter;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseSearchTagsHaveBought;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiShiHeXinPager extends TabPager {
	private static Logger Log = Logger.getLogger(ZhiShiHeXinPager.class);

	private UnionGlobalData unionGlobalData;
	private ClassUser classUser;
	/**
	 * Only the two category strings compared below produce a head item, section titles or saved
	 * keys; any other non-empty value still fetches, but its sections get no title.
	 */
	private String category;
	/**
	 * Vertical offset applied once with scrollBy after the first data arrives.
	 */
	private int paramScrollY;

	private RecyclerView recyclerView_rv;
	private GridLayoutManager gridLayoutManager;

	private ZhiShiHeXinAdapter zhiShiHeXinAdapter;

	/**
	 * Stays null until the first qualifying showed(); once set, it stops showed() from fetching
	 * again.
	 */
	private LiveCourseSearchTagsHaveBought liveCourseSearchTagsHaveBought;

	/**
	 * The adapter reads this same list. destory() sets it to null, which getDataHandler treats as
	 * "page gone".
	 */
	private ArrayList<FirstPageData> firstPageDatas;

	/**
	 * Last clicked course, kept in a field so checkIsOwnHandler can open it when the ownership
	 * answer arrives.
	 */
	private LiveCourse liveCourse;
	
	/**
	 * Running sum of dy values. For example, scrolling 120 down and then 40 up leaves 80.
	 */
	private int currentScrollY;

	/**
	 * 知识课&核心课模块
	 * 
	 * @param context
	 * @param _unionGlobalData
	 * @param _category
	 *            格式like："outofschool/listening_learning"(知识课),"outofschool/liveroom_hexin"(核心课)
	 * @param _paramScrollY
	 */
	public ZhiShiHeXinPager(Context context, UnionGlobalData _unionGlobalData, String _category, int _paramScrollY) {
		super(context);
		unionGlobalData = _unionGlobalData;
		category = _category;
		paramScrollY = _paramScrollY;
		// Without global data, classUser stays null and showed() never starts a fetch.
		if (_unionGlobalData != null) {
			classUser = _unionGlobalData.getPasSUser();
		}
	}

	@Override
	public View initialize() {
		Log.info("initialize");
		firstPageDatas = new ArrayList<>();
		View view = View.inflate(mContext, R.layout.modm_ecfp_zhi_shi_he_xin_pager, null);
		recyclerView_rv = (RecyclerView) view.findViewById(R.id.modm_ecfp_zshxp_recyclerView_rv);
		recyclerView_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Log.info("onScrolled dy=" + dy);
				// The programmatic scrollBy in getDataHandler also reports here, so the restored
				// offset is counted too.
				currentScrollY += dy;
			}
		});
		gridLayoutManager = new GridLayoutManager(mContext, 3);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Types 0 to 3 fill a whole row of 3 spans. Type 4, the "all" courses, takes one
				// span, so they sit three per row.
				int type = zhiShiHeXinAdapter.getItemViewType(position);
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
						return 3;
					case 4:
						return 1;
					default:
						return -1;
				}
			}
		});
		recyclerView_rv.setLayoutManager(gridLayoutManager);
		zhiShiHeXinAdapter = new ZhiShiHeXinAdapter(mContext, firstPageDatas, gridLayoutManager);
		zhiShiHeXinAdapter.setCallBackListener(new ZhiShiHeXinAdapter.CallBackListener() {
			@Override
			public void onItemClick(int position) {
				Log.info("onItemClick position=" + position);
				FirstPageData firstPageData = zhiShiHeXinAdapter.getItemData(position);
				if (firstPageData != null) {
					// Stored in the field rather than a local so the handler can use it when
					// ownership is only known later.
					liveCourse = ((LiveCourse) firstPageData.getData());
					if (liveCourse != null) {
						// When this returns false, the loader is shown and checkIsOwnHandler
						// decides which page to open and hides the loader.
						boolean isOwn = liveCourse.checkIsOwn(checkIsOwnHandler);
						if (isOwn) {
							// Records the tab index and scroll offset before leaving this page.
							saveParam();
							CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, liveCourse, false);
						} else {
							InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
						}
					}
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
		recyclerView_rv.setAdapter(zhiShiHeXinAdapter);
		return view;
	}

	// 所有权检查结果：what == 0 打开我的课程页，否则打开课程详情页
	private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// A later click replaces liveCourse, so the answer always opens the most recently
			// clicked course.
			if (liveCourse != null) {
				saveParam();
				if (msg.what == 0) {
					CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, liveCourse, false);
				} else {
					CommonLibLiveLecture.openCourseDetailPage(unionGlobalData, liveCourse, false);
				}

			}
			return false;
		}
	});

	/**
	 * Appends items after the type-0 head from showed(). Each non-empty section adds a type-1
	 * item, a type-2 title, then its courses. For example, 2 bought and 5 other courses give 1 +
	 * (1+1+2) + (1+1+5) = 12 items.
	 */
	private Handler getDataHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getDataHandler msg.what=" + msg.what + "; paramScrollY=" + paramScrollY);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// An answer that comes after destory() (the page was left first) has no list to fill.
			if (firstPageDatas == null) {
				return false;
			}
			// An empty bought list adds nothing, so no title or spacer appears for it.
			if (liveCourseSearchTagsHaveBought.haveBoughtlist.size() > 0) {
				firstPageDatas.add(new FirstPageData(1, null));
				if (category.compareTo("outofschool/listening_learning") == 0) {
					firstPageDatas.add(new FirstPageData(2,
							new TitleData(R.drawable.ec_klp_list_left_top_bg, "我的知识课")));
				} else if (category.compareTo("outofschool/liveroom_hexin") == 0) {
					firstPageDatas.add(new FirstPageData(2,
							new TitleData(R.drawable.ec_klp_list_left_top_bg, "我的核心课")));
				}
				for (int i = 0; i < liveCourseSearchTagsHaveBought.haveBoughtlist.size(); i++) {
					// Bought courses use type 3, which spans the full row.
					firstPageDatas.add(new FirstPageData(3,
							liveCourseSearchTagsHaveBought.haveBoughtlist.get(i)));
				}
			}
			if (liveCourseSearchTagsHaveBought.allList.size() > 0) {
				firstPageDatas.add(new FirstPageData(1, null));
				if (category.compareTo("outofschool/listening_learning") == 0) {
					firstPageDatas.add(new FirstPageData(2,
							new TitleData(R.drawable.ec_klp_list_left_middle_bg, "全部知识课")));
				} else if (category.compareTo("outofschool/liveroom_hexin") == 0) {
					firstPageDatas.add(new FirstPageData(2,
							new TitleData(R.drawable.ec_klp_list_left_middle_bg, "全部核心课")));
				}
				for (int i = 0; i < liveCourseSearchTagsHaveBought.allList.size(); i++) {
					// All-course entries use type 4, which spans a single column.
					firstPageDatas.add(new FirstPageData(4,
							liveCourseSearchTagsHaveBought.allList.get(i)));
				}
			}
			// Notifies the adapter first, then scrolls, so the offset applies to the filled list.
			zhiShiHeXinAdapter.notifyDataSetChanged();
			recyclerView_rv.scrollBy(0, paramScrollY);
			return false;
		}
	});

	@Override
	public void showed() {
		Log.info("showed");
		// Needs a category, a user, and no earlier fetch. Repeated showed() calls after the first
		// therefore do nothing.
		if (!TextUtils.isEmpty(category) && classUser != null && liveCourseSearchTagsHaveBought == null) {
			if (category.compareTo("outofschool/listening_learning") == 0) {
				// The head item carries a fixed string code chosen by category.
				firstPageDatas.add(new FirstPageData(0, "XYZD_MOB_004"));
			} else if (category.compareTo("outofschool/liveroom_hexin") == 0) {
				firstPageDatas.add(new FirstPageData(0, "XYZD_MOB_005"));
			}
			liveCourseSearchTagsHaveBought = new LiveCourseSearchTagsHaveBought(unionGlobalData, classUser, category);
			// Hidden again when getDataHandler receives the result.
			InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
			liveCourseSearchTagsHaveBought.getList(getDataHandler);
		}
	}

	@Override
	public void hidden() {
		Log.info("hidden");
	}

	@Override
	public void saveParam() {
		Log.info("saveParam");
		// If the page manager or its current page is missing, nothing is saved.
		SingleActivityPageManager englishCornerSingleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (englishCornerSingleActivityPageManager != null) {
			SingleActivityPage currentSingleActivityPage = englishCornerSingleActivityPageManager.getCurrentPageLink();
			if (currentSingleActivityPage != null) {
				JSONObject pageParameter = currentSingleActivityPage.getPageParameter();
				if (pageParameter == null) {
					pageParameter = new JSONObject();
				}
				try {
					Log.info("currentScrollY=" + currentScrollY);
					if(!TextUtils.isEmpty(category)) {
						if (category.compareTo("outofschool/listening_learning") == 0) {
							// Tab index 0 goes with the listening category and 2 with the hexin
							// category, each with its own scroll key.
							pageParameter.put("param_select_tab_index", 0);
							pageParameter.put("param_zhi_shi_ke_scroll_y", currentScrollY);
						} else if (category.compareTo("outofschool/liveroom_hexin") == 0) {
							pageParameter.put("param_select_tab_index", 2);
							pageParameter.put("param_he_xin_ke_scroll_y", currentScrollY);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	@Override
	public void destory() {
		Log.info("destory");
		// The adapter is destroyed only when it holds items.
		if (gridLayoutManager != null && zhiShiHeXinAdapter != null && zhiShiHeXinAdapter.getItemCount() > 0) {
			zhiShiHeXinAdapter.destroy();
		}
		if (firstPageDatas != null && firstPageDatas.size() > 0) {
			firstPageDatas.clear();
		}
		// Null tells a late getDataHandler call to skip filling.
		firstPageDatas = null;
	}
}
