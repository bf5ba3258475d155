/*
 * Shows a logged-in student's coupons in a list and lets them redeem a coupon by typing a code.
 * onCreateView reads a type, the shared global data and an optional asset id from the current
 * page's parameters in the page manager. It then either leaves the page or builds the views and
 * starts a load. getMyCouponData creates a MyCouponList once and asks it to update, and
 * updateMyCouponListHandler copies the result into the list the adapter shares. Redeeming goes
 * through Coupon.assign and assignCouponHandler, which reloads the list on success, and tapping a
 * coupon while the previous page is PurchasePayPage hands its id back to that page.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.campusdirectmy.adapter.MyCouponListAdapter;
import com.syterix.campusdirectmy.dialog.SmallTipDialog;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.MyCouponList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponPage extends MyFragment
{
    private static Logger Log = Logger.getLogger(MyCouponPage.class);

    // 可额外需要传递的参数
    public static final String PARAM_TYPE = "param_type";// type  ; 必须需要传递
    /**
     * These keys are read from the current page's JSON parameters in onCreateView; without a
     * non-empty type or a global data object the page closes itself.
     */
    public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";// UnionGlobalData ;
                                                                                   // 必须需要传递
    public static final String PARAM_ASSET_ID = "param_asset_id";// assetID ; type
                                                                 // 为livecourse、coursehourbooking、product 时传递
    public static final String TYPE_ALL = "type_all";// 全部优惠券；
    /**
     * getMyCouponData compares type against these values; any other non-empty value leaves
     * myCouponList null, so nothing is loaded.
     */
    public static final String TYPE_LIVE_COURSE = "livecourse";// 直播课优惠券；
    public static final String TYPE_COURSEHOUR_BOOKING = "coursehourbooking";// 课时预订优惠券；
    public static final String TYPE_PRODUCT = "product";// 商品优惠券；

    private String type = null;// 该页面类型
    private UnionGlobalData unionGlobalData = null;// 公共数据
    /**
     * Only narrows the request when type is one of the three asset types; with TYPE_ALL it is
     * ignored.
     */
    private String assetID = null;// 专门为 type为livecourse、coursehourbooking、product 时提供的asset ID

    private SingleActivityPageManager manager = null;
    private Context mContext = null;
    private EditText enterCodeEdit_et = null;// 兑换码编辑框
    private PullToRefreshListView couponList_prlv = null;// 优惠券列表框
    private MyCouponListAdapter myCouponListAdapter = null;// 优惠券列表适配器
    private boolean isGreenSkin = false;// 是否是绿色皮肤

    private ClassUser classUser = null;// 学员用户信息
    /**
     * Created on the first getMyCouponData call and reused afterwards, so later reloads keep the
     * same type and asset filter.
     */
    private MyCouponList myCouponList = null;// 优惠券列表数据
    /**
     * The adapter is built over this same instance in init, so it is cleared and refilled in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Coupon> myCouponData = new ArrayList<Coupon>();// 优惠券列表数据

    /**
     * 更新"我的优惠券列表" Handler
     */
    private Handler updateMyCouponListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is only logged, so the list is refilled whatever the outcome. myCouponList
            // is non-null here because getMyCouponData only passes this handler after creating it.
            Log.info("updateMyCouponListHandler msg.what=" + msg.what);
            InitMy.mainInterface.hiddenRotatingLoadingLayout();// 隐藏加载中动画

            // Clearing first drops entries from a previous load before getList fills the list
            // again.
            myCouponData.clear();
            myCouponList.getList(myCouponData);
            myCouponListAdapter.notifyDataSetChanged();
            couponList_prlv.onRefreshComplete();

            return false;
        }
    });
    /**
     * 领取优惠券 Handler
     */
    private Handler assignCouponHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("assignCouponHandler msg.what=" + msg.what);
            InitMy.mainInterface.hiddenRotatingLoadingLayout();// 隐藏加载中动画

            // A what of 0 counts as success, and the list is fetched again so the new coupon
            // appears. Any other value shows a failure tip, and a non-empty string in msg.obj is
            // appended on its own line: obj "code used" gives the base message, a line break, then
            // "code used".
            if (msg.what == 0) {
                // 成功 重新获取学员的优惠券信息
                getMyCouponData();
            }
            else {
                // 领取课程劵失败
                showSmallTipDialog("领取课程劵失败"
                        + (!TextUtils.isEmpty((String) msg.obj) ? ("\n" + (String) msg.obj) : ""));
            }

            return false;
        }
    });

    /**
     * Holds at most one open tip, because showSmallTipDialog dismisses the old one before creating
     * a new one; onDestroy closes any that is left open.
     */
    private SmallTipDialog smallTipDialog = null;// 显示少量字的提示框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Taken from the parent container; init, the adapter and the resource lookups use it.
        mContext = container.getContext();

        Activity mActivity = getActivity();
        if (null != mActivity) {
            // Forces portrait, and the adjust-resize mode makes the window resize when the soft
            // keyboard opens.
            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
        if (null != manager) {
            SingleActivityPage nowPage = manager.getCurrentPageLink();
            if (null != nowPage) {
                // Each key is read only when it is present and not JSON null. Any failure, such as
                // the global data value not being a UnionGlobalData, is logged and leaves the
                // field null.
                JSONObject info = nowPage.getPageParameter();
                if (info != null) {
                    try {
                        if (info.has(PARAM_TYPE) && !info.isNull(PARAM_TYPE)) {
                            type = info.getString(PARAM_TYPE);
                        }

                        if (info.has(PARAM_UNION_GLOBAL_DATA) && !info.isNull(PARAM_UNION_GLOBAL_DATA)) {
                            unionGlobalData = (UnionGlobalData) info.get(PARAM_UNION_GLOBAL_DATA);
                        }

                        if (info.has(PARAM_ASSET_ID) && !info.isNull(PARAM_ASSET_ID)) {
                            assetID = info.getString(PARAM_ASSET_ID);
                        }
                    }
                    catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }

        View rootView = inflater.inflate(R.layout.my_coupon_page, container, false);

        // Without a type, without shared data, or without a logged-in user, back() is called and
        // the inflated but unconfigured view is still returned. In that case init is skipped and
        // enterCodeEdit_et stays null, which onDestroy checks for.
        if (null == unionGlobalData || TextUtils.isEmpty(type)) {
            back();
        }
        else {
            classUser = unionGlobalData.getPasSUser();
            if (null != classUser) {
                // The skin must be known before init, since init and the adapter pick colours and
                // drawables from it.
                isGreenSkin = isGreenSkin();// 是否是绿色皮肤
                init(rootView);// 初始化
                getMyCouponData();// 获取学员的优惠券信息
            }
            else {
                // 未登录 直接返回上一页
                back();
            }
        }

        return rootView;
    }

    /**
     * 当前是否是绿色皮肤
     * 
     * @return true - 是绿色皮肤<br>
     *         false - 不是绿色皮肤（默认橙色皮肤）
     */
    private boolean isGreenSkin() {
        // Returns true in every case, so init, the adapter and the tip dialog all get the green
        // colours and drawables.
        boolean ret = true;

        Log.info("isGreenSkin ret=" + ret);

        return ret;
    }

    /**
     * 初始化
     * 
     * @param rootView 整个layout
     */
    private void init(View rootView) {
        Log.info("init");

        // title
        RelativeLayout titleRoot_rl = (RelativeLayout) rootView.findViewById(R.id.modm_mcp_titleRoot_rl);
        ViewUtils.setViewLayoutParams(titleRoot_rl, -1, 84);
        ImageView back_iv = (ImageView) rootView.findViewById(R.id.modm_mcp_back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        if (isGreenSkin) {
            titleRoot_rl.setBackgroundColor(mContext.getResources().getColor(R.color.app_mp_title_root_bg_color_gen));
            back_iv.setImageResource(R.drawable.app_mp_back_bg);
        }
        else {
            titleRoot_rl.setBackgroundColor(mContext.getResources().getColor(R.color.app_mp_title_root_bg_color_org));
            back_iv.setImageResource(R.drawable.page_title_back_icon);
        }
        TextView title_tv = (TextView) rootView.findViewById(R.id.modm_mcp_title_tv);
        title_tv.setTextSize(DisplayUtil.px2sp(30));

        // 兑换码输入框
        RelativeLayout enterCodeRoot_rl = (RelativeLayout) rootView.findViewById(R.id.modm_mcp_enterCodeRoot_rl);
        ViewUtils.setViewLayoutParams(enterCodeRoot_rl, -1, 76);
        TextView enterCodeBtn_tv = (TextView) rootView.findViewById(R.id.modm_mcp_enterCodeBtn_tv);
        ViewUtils.setViewLayoutParams(enterCodeBtn_tv, -1, -1, new float[] { 17,
                0, 14 });
        enterCodeBtn_tv.setTextSize(DisplayUtil.px2sp(30));
        if (isGreenSkin) {
            enterCodeBtn_tv.setBackgroundResource(R.drawable.modm_mcp_enter_code_btn_bg);
        }
        else {
            enterCodeBtn_tv.setBackgroundResource(R.drawable.modm_mcp_enter_code_btn_bg_org);
        }
        // The handler reads enterCodeEdit_et at click time, and the field is assigned further down
        // in this method. The code is trimmed, so a field of only spaces shows the prompt instead
        // of calling Coupon.assign.
        enterCodeBtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.info("enterCodeBtn_tv onClick");

                String code = enterCodeEdit_et.getText().toString().trim();

                hideSoftKeyBoard(enterCodeEdit_et);

                if (!TextUtils.isEmpty(code)) {
                    // The loading animation stays up until assignCouponHandler hides it.
                    InitMy.mainInterface.showRotatingLoadingLayout();

                    Coupon.assign(classUser, code, assignCouponHandler);
                }
                else {
                    showSmallTipDialog("请输入课程劵兑换码");
                }
            }
        });
        enterCodeEdit_et = (EditText) rootView.findViewById(R.id.modm_mcp_enterCodeEdit_et);
        ViewUtils.setViewLayoutParams(enterCodeEdit_et, -1, -1, new float[] { 18 });
        enterCodeEdit_et.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);
        enterCodeEdit_et.setTextSize(DisplayUtil.px2sp(24));
        // The keyboard follows focus: it is shown when the field gains focus and hidden when the
        // field loses it.
        enterCodeEdit_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) InitMy.mainInterface
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    InitMy.mainInterface.showSoftKeyboard(inputMethodManager, enterCodeEdit_et);
                }
                else {
                    hideSoftKeyBoard(enterCodeEdit_et);
                }
            }
        });
        enterCodeEdit_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done key is consumed here; returning false lets every other
                // action take its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {// 点击软键盘确认键
                    enterCodeEdit_et.clearFocus();
                    hideSoftKeyBoard(enterCodeEdit_et);

                    return true;
                }
                return false;
            }
        });

        // 优惠券列表框
        couponList_prlv = (PullToRefreshListView) rootView.findViewById(R.id.modm_mcp_couponList_prlv);
        ViewUtils
                .setViewLayoutParams(couponList_prlv, -1, -1, new float[] { 0, 10 });
        // Pull gestures are off, so the list changes only when getMyCouponData runs.
        couponList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);// 设置为拉动状态值为disabled，表示禁用上拉和下拉
        myCouponListAdapter = new MyCouponListAdapter(mContext, myCouponData, isGreenSkin);
        couponList_prlv.setAdapter(myCouponListAdapter);
        couponList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap does something only when the coupon has an id and the previous page in the
                // manager is PurchasePayPage. In that case param_coupon_id is written into that
                // page's parameters, or into a new object if it has none, and this page is left.
                // Every other tap is ignored.
                if (null != parent) {
                    Coupon coupon = (Coupon) parent.getItemAtPosition(position);
                    if (null != coupon && !TextUtils.isEmpty(coupon.coupon_id) && null != manager) {
                        SingleActivityPage prevPage = manager.getPrevPageLink();
                        if (null != prevPage) {
                            String pageName = prevPage.getPageName();
                            if (!TextUtils.isEmpty(pageName) && pageName.compareTo(PurchasePayPage.class.getName()) == 0) {
                                JSONObject pageParameter = prevPage.getPageParameter();
                                if (null == pageParameter) {
                                    pageParameter = new JSONObject();
                                }
                                try {
                                    pageParameter.put("param_coupon_id", coupon.coupon_id);
                                    prevPage.setPageParameter(pageParameter);

                                    back();
                                }
                                catch (JSONException e) {
                                    ConfigureLog4J.printStackTrace(e, Log);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /** 获取学员的优惠券信息 */
    private void getMyCouponData() {
        Log.info("getMyCouponData type=" + type + "; assetID=" + assetID);

        // type is non-empty here because onCreateView only calls init and this method after
        // checking it. For the three asset types, a non-empty assetID builds a filtered list;
        // otherwise the same unfiltered list as TYPE_ALL is built.
        if (type.compareTo(TYPE_ALL) == 0) {
            // 全部优惠券
            if (null == myCouponList) {
                myCouponList = new MyCouponList(classUser);
            }
        }
        else if (type.compareTo(TYPE_LIVE_COURSE) == 0 || type.compareTo(TYPE_COURSEHOUR_BOOKING) == 0
                || type.compareTo(TYPE_PRODUCT) == 0) {
            // 直播课优惠券、课时预订优惠券、商品优惠券
            if (null == myCouponList) {
                if (!TextUtils.isEmpty(assetID)) {// 只需要部分优惠券
                    myCouponList = new MyCouponList(classUser, type, assetID);
                }
                else {// 需要所有优惠券
                    myCouponList = new MyCouponList(classUser);
                }
            }
        }
        // Once the list exists, each call shows the loader and starts a fresh update, and
        // updateMyCouponListHandler hides the loader again.
        if (null != myCouponList) {
            InitMy.mainInterface.showRotatingLoadingLayout();

            myCouponList.update(updateMyCouponListHandler);
        }
    }

    private void hideSoftKeyBoard(EditText et) {
        // Gets the input method service through the live lecture library's interface and passes
        // it, with the field's window token, to this module's hide call.
        InputMethodManager imm = (InputMethodManager) InitLibLiveLecture.mainInterface
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        InitMy.mainInterface.hideSoftKeyboard(imm, et.getWindowToken());
    }

    /**
     * 显示少量字的提示框
     * 
     * @param _tip 显示的提示信息
     */
    private void showSmallTipDialog(String _tip) {
        Log.info("showSmallTipDialog _tip=" + _tip);

        // Closing the previous tip first keeps tips from stacking when several failures arrive in
        // a row.
        if (null != smallTipDialog && smallTipDialog.isShowing()) {
            smallTipDialog.dismiss();
        }
        smallTipDialog = null;

        // The dismiss callback is empty, so closing the tip has no further effect on the page.
        smallTipDialog = new SmallTipDialog(getActivity(), _tip, isGreenSkin, new SmallTipDialog.OnCallBackListener() {
            @Override
            public void dismiss() {
            }
        });
        smallTipDialog.show();
    }

    public void back() {
        Log.info("back");
        // Without a page manager this does nothing and the page stays shown.
        if (manager != null) {
            manager.back();
        }
    }

    @Override
    public void onResume() {
        Log.info("onResume");

        // Clears the shared loading animation every time the page resumes, whichever request
        // started it.
        InitMy.mainInterface.hiddenRotatingLoadingLayout();// 隐藏加载中动画

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");

        // Closes an open tip so it does not stay on screen after the page is gone.
        if (null != smallTipDialog && smallTipDialog.isShowing()) {
            smallTipDialog.dismiss();
        }

        // 未初始化时（如未登录直接返回）编辑框为空
        if (null != enterCodeEdit_et) {
            hideSoftKeyBoard(enterCodeEdit_et);
        }

        super.onDestroy();
    }

}
