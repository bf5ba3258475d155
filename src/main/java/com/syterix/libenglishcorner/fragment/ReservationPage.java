/*
 * Shows one live course's bookable class hours and starts the booking flow for a tapped hour. init
 * reads the course and user data from the current page's parameters and builds the views. initData
 * then loads the booking list, and mInitDatakHandler fills a date strip and a list of hours from
 * it. Tapping a date refilters the hours. Tapping an hour sets onClickIndex and runs a chain of
 * three Handlers (order status, offerings, product list), which ends on a purchase page or a
 * dialog pointing to practice-pack purchase.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.ReservationDateRecAdapter;
import com.syterix.libenglishcorner.adapter.ReservationListViewAdapter;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mycontrol.imageview.RoundedImageView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.CoursehourBookingList;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约页面的fragment
 */
public class ReservationPage extends MyFragment implements ReservationDateRecAdapter.MyOnItemClickListener {

    private static Logger Log = Logger.getLogger(ReservationPage.class);
    //title部分
    private RelativeLayout addLianxibaoTitle;
    private ImageView addLianxibaoBack;
    //
    private UnionGlobalData unionGlobalData;

    private ImageView reIsSpace;
    private RoundedImageView reImg;
    private TextView reName;


    private RecyclerView reservationHRec;
    private ReservationDateRecAdapter reservationDateRecAdapter;
    /**
     * Holder of the last selected date, so the next date click can clear its highlight; null until
     * the first click.
     */
    private RecyclerView.ViewHolder oldHolder = null;
    List<String> mDataList = new ArrayList<>();

    private ListView mListview;
    private ReservationListViewAdapter listViewAdapter;

    private LiveCourse liveCourse;

    private SingleActivityPageManager manager;//页面管理器

    /**
     * Position in mList of the tapped hour; the three booking Handlers all read it when their
     * results arrive, so it must be set before the chain starts.
     */
    private int onClickIndex = 0;

    TipsDialog tipsDialog;

    /**
     * 预约列表中的详细课程信息
     */
    ArrayList<CoursehourBooking> mList = new ArrayList<>();
    /**
     * 预约 信息
     */
    CoursehourBookingList coursehourBookingList;

    /*
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reservation_page_layout, container, false);
        // init must run before initData, because getParameter inside init sets liveCourse and
        // unionGlobalData, which initData needs.
        init(view);
        initData();
        return view;
    }

    /*
     * 初始化
     */
    private void init(View view) {
        // The page is forced to portrait, and only when the host activity is not already in
        // portrait.
        if (null != InitLibEnglishCorner.mainInterface) {
            if (InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Runs before any view is set up, so manager is known to the back button and the
        // parameters are ready for initData.
        getParameter();

        addLianxibaoTitle = (RelativeLayout) view.findViewById(R.id.add_lianxibao_title);
        addLianxibaoBack = (ImageView) view.findViewById(R.id.add_lianxibao_back);
        addLianxibaoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.back();
            }
        });

        reImg = (RoundedImageView) view.findViewById(R.id.re_img);
        reName = (TextView) view.findViewById(R.id.re_name);
        reIsSpace = (ImageView) view.findViewById(R.id.re_is_space);

        reservationHRec = (RecyclerView) view.findViewById(R.id.reservation_h_rec);

        mListview = (ListView) view.findViewById(R.id.mListview);

        ViewUtils.setViewLayoutParams((LinearLayout) view.findViewById(R.id.re_top_root), ViewGroup.LayoutParams.MATCH_PARENT, 248);
        ViewUtils.setViewLayoutParams(addLianxibaoTitle, ViewGroup.LayoutParams.MATCH_PARENT, 85);
        ViewUtils.setViewLayoutParams(reImg, 167, 122, new float[]{7, 7, 7, 7});
        // The 26 is passed through DisplayUtil.px2sp before being used as the name's text size.
        reName.setTextSize(DisplayUtil.px2sp(26));
        ViewUtils.setViewLayoutParams(reIsSpace, 160, ViewGroup.LayoutParams.MATCH_PARENT);

        reservationHRec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The date strip always starts with a null entry. Selecting it passes null as the date to
        // getList, which matches the unfiltered load, so list positions line up with adapter
        // positions. The view is made again on return to the page: the dates of before go.
        mDataList.clear();
        mDataList.add(null);
        reservationDateRecAdapter = new ReservationDateRecAdapter(mDataList, getActivity());
        reservationHRec.setAdapter(reservationDateRecAdapter);
        reservationDateRecAdapter.setMyOnItemClickListener(this);

        listViewAdapter = new ReservationListViewAdapter(mList, getActivity());
        mListview.setAdapter(listViewAdapter);

        // The row's tag is read as its index into mList; the chosen hour then has its order status
        // checked online.
        listViewAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前课程是否可以点击预约
                onClickIndex = (int) v.getTag();
                CoursehourBooking cb = mList.get(onClickIndex);

                // The loading layout shown here is hidden by whichever Handler ends the chain.
                InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
                cb.getOrderStatusOnline(mCheckOderStatusHandler);
            }
        });

    }

    /*
     * 初始化数据
     */
    public void initData() {
        // If either page parameter is missing, no image, name or booking data is loaded and the
        // list stays empty.
        if (liveCourse != null && unionGlobalData != null) {
            ImageCache.DisplayParameter displayParameter = new ImageCache.DisplayParameter();
            displayParameter.setImageView(reImg);
            displayParameter.imageUrl = liveCourse.getPosterURL1();
            displayParameter.loaderResId = R.drawable.my_favorite_defaults;
            displayParameter.errorResId = R.drawable.my_favorite_defaults;
            ImageCache.displayImage(displayParameter);
            reName.setText(liveCourse.coursename);
            // The booking list is built for this user and course, and its update result goes to
            // mInitDatakHandler.
            coursehourBookingList = new CoursehourBookingList(unionGlobalData.getPasSUser(), liveCourse.courseid);
            coursehourBookingList.update(mInitDatakHandler);
        }
    }

    /*
     * 查询订单状态的回调
     */
    private Handler mCheckOderStatusHandler = new Handler() {
        // what 0 moves on to loading the hour's offerings. Any other value ends the chain: loading
        // is hidden and the whole booking list is reloaded, creating it first if initData never
        // did.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mList.get(onClickIndex).getOfferings(mCheckOfferingsHandler);
            } else {
                InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
                if (coursehourBookingList == null) {
                    coursehourBookingList = new CoursehourBookingList(unionGlobalData.getPasSUser(), liveCourse.courseid);
                }
                coursehourBookingList.update(mInitDatakHandler);
            }
        }
    };

    private Handler mCheckOfferingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Goes on only when loading succeeded and returned an object; the offerings are then
            // read back from the booking itself.
            if (msg.what == 0 && null != msg.obj) {
                boolean canBuy = false;
                // Only the first purchase option of each offering is checked. Example: offering A
                // has no options, offering B's first option has exe_price 5 and currency
                // "ticket_time"; canBuy becomes true, the product list is requested and the loop
                // stops.
                for (Offering offering : mList.get(onClickIndex).getOfferings()) {
                    if (null != offering.purchase_options && offering.purchase_options.length > 0) {
                        Offering.PurchaseOption purchaseOption = offering.purchase_options[0];
                        if (purchaseOption.exe_price > 0 && "ticket_time".equals(purchaseOption.price_currency)) {
                            canBuy = true;
                            mList.get(onClickIndex).getProductList(mCheckMyProductListSizeHandler);
                            break;
                        }
                    }
                }
                // With no ticket-time offering, the purchase page opens at once with the tapped
                // booking.
                if (!canBuy) {
                    InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
                    CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, null, mList.get(onClickIndex));
                }
            } else {
                InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
                MyToast.show("无法预约,Offering为空", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 我的练习包(训练包)handler
     */
    Handler mCheckMyProductListSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Last step of the chain, so loading is always hidden here, whatever the result.
            InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
            // A successful load with at least one product opens the purchase page. A failed load,
            // a null list or an empty list shows the tip dialog.
            if (msg.what == 0 && null != mList.get(onClickIndex).productList
                    && mList.get(onClickIndex).productList.getList().size() > 0) {
                //当前课程练习包数量大于等于1，直接购买
                CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, null, mList.get(onClickIndex));
            } else {
                //当前无可用练习包
                showTipDialog();
            }
        }
    };

    Handler mInitDatakHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                // When the date list is null, the strip keeps its current dates.
                String[] dateList = coursehourBookingList.getDateList();
                if (dateList != null) {
                    mDataList.clear();
                    mDataList.add(null);
                    for (String b : dateList) {
                        mDataList.add(b);
                    }
                    reservationDateRecAdapter.notifyDataSetChanged();
                }
                // Refills mList with every hour unfiltered, the same as choosing the strip's first
                // entry.
                coursehourBookingList.getList(mList, null);
                listViewAdapter.notifyDataSetChanged();

                /**
                 * 检测是否是满员
                 */
                checkIsSpace();
            }
        }
    };

    /**
     * 当该当前的课程不能购买且不能预约的时候弹出提示框
     */
    public void showTipDialog() {
        // The dialog is kept in a field so its callbacks can dismiss it; each button clears the
        // field afterwards.
        tipsDialog = new TipsDialog(getActivity(), true, "close_icon_location_top",
                "你没有可用的练习包,请前往购买。",
                "取消", "前往购买", true, new TipsDialog.OnClickListener() {
            @Override
            public void button1Click() {
                tipsDialog.dismiss();
                tipsDialog = null;
            }

            @Override
            public void button2Click() {
                // "前往购买" opens the page for adding a practice pack to this course, then closes the
                // dialog.
                CommonLibEnglishCorner.openAddLianXiBaoPage(unionGlobalData, liveCourse.courseid);
                tipsDialog.dismiss();
                tipsDialog = null;
            }

            @Override
            public void closeIconClick() {
                tipsDialog.dismiss();
                tipsDialog = null;
            }
        }, true);
        tipsDialog.show();
    }

    /**
     * 检查当前课程是否已经预约满员
     */
    public void checkIsSpace() {
        //检查是否满员
        boolean isSpace = false;
        // One hour with a positive current count is enough. Example: counts 0, 3, 0 give the space
        // icon. All zeros, or an empty list, give the full icon.
        for (CoursehourBooking b : mList) {
            if (b.current > 0) {
                isSpace = true;

            }
        }
        if (isSpace) {
            //没满
            reIsSpace.setImageResource(R.drawable.reservation_space);
        } else {
            //满了
            reIsSpace.setImageResource(R.drawable.reservation_max);
        }
    }

    /**
     * Reads liveCourse and unionGlobalData from the current page of the manager registered under
     * InitLibEnglishCorner.activityName. A missing key or a failed cast leaves the field null, and
     * the exception is printed.
     */
    public void getParameter() {
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
        if (manager != null) {
            SingleActivityPage cap = manager.getCurrentPageLink();
            if (cap != null) {
                JSONObject parameter = cap.getPageParameter();
                if (null != parameter && parameter.has("liveCourse")) {
                    try {
                        liveCourse = (LiveCourse) parameter.get("liveCourse");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != parameter && parameter.has("unionGlobalData")) {
                    try {
                        unionGlobalData = (UnionGlobalData) parameter.get("unionGlobalData");
                        // A present but null unionGlobalData leaves the page at once.
                        if (unionGlobalData == null) {
                            manager.back();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // On the first click there is no stored holder, so the highlight is cleared from the
        // RecyclerView's child at index 0 instead.
        if (oldHolder != null) {
            setRecPosSeletion(oldHolder, false);
        } else {
            if (reservationHRec.getChildCount() > 0) {
                View oldView = reservationHRec.getChildAt(0);
                if (oldView != null) {
                    setRecPosSeletion(reservationHRec.getChildViewHolder(oldView), false);
                }
            }
        }
        setRecPosSeletion(viewHolder, true);
        oldHolder = viewHolder;
        if (coursehourBookingList != null) {
            // Position 0 holds null and gives the unfiltered list; any other position filters by
            // that date string. Without a booking list, mList is left as it is.
            coursehourBookingList.getList(mList, mDataList.get(position));
        }
        listViewAdapter.notifyDataSetChanged();
        checkIsSpace();
    }

    /*
     * 设置改变颜色
     */
    public void setRecPosSeletion(RecyclerView.ViewHolder holder, boolean selected) {
        // A null holder is ignored, so callers need not check it.
        if (holder == null) {
            return;
        }
        View view = holder.itemView;
        // Selected dates get the green background and white text; others get a white background
        // and grey text. Both kinds of date holder are covered.
        view.setBackgroundColor(selected ? Color.parseColor("#58e2bb") : Color.WHITE);
        if (holder instanceof ReservationDateRecAdapter.MyViewHolder) {
            ReservationDateRecAdapter.MyViewHolder myViewHolder = (ReservationDateRecAdapter.MyViewHolder) holder;
            myViewHolder.dataD.setTextColor(selected ? Color.WHITE : Color.parseColor("#adadad"));
            myViewHolder.dataM.setTextColor(selected ? Color.WHITE : Color.parseColor("#adadad"));
        } else if (holder instanceof ReservationDateRecAdapter.allViewHolder) {
            ((TextView) holder.itemView).setTextColor(selected ? Color.WHITE : Color.parseColor("#adadad"));
        }

    }

}
