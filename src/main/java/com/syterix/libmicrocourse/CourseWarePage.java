/*
 * Shows the courseware list for one teaching hour, whose MicroCoursehour and UnionGlobalData
 * arrive through the page parameter of the current page in the host activity's page manager.
 * onCreateView forces portrait and reads those inputs. If the global data or either of its two
 * auth objects is missing, it backs out at once; otherwise it builds the title bar and list, then
 * calls getData. getData creates a CourseWareList once and calls update with a Handler, which
 * refills the shared listData, refreshes the adapter, toggles the empty view and hides the loading
 * overlay. Tapping an item opens that courseware's file page through CommonMicroCourse.
 */
package com.syterix.libmicrocourse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.libmicrocourse.R;
import com.syterix.libmicrocourse.adapter.CourseWareListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mylibbase.MyToast;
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

public class CourseWarePage extends MyFragment {
    private static Logger Log = Logger.getLogger(CourseWarePage.class);

    /**
     * Key under which the caller stores the MicroCoursehour instance itself in the page's
     * JSONObject parameter; the cast when reading it back requires the object, not a serialized
     * form.
     */
    public static String PARAM_KEY_COURSEHOUR = "param_key_coursehour";

    private Context mContext = null;
    /**
     * 传入参数教学时
     */
    private MicroCoursehour param_coursehour = null;
    /**
     * 课件列表
     */
    private PullToRefreshListView courseWareList_prlv = null;

    private CourseWareListAdapter mCourseWareListAdapter = null;
    /**
     * 空视图
     */
    private TextView emptyView = null;
    /**
     * 课件列表
     */
    private CourseWareList mCourseWareList = null;
    /**
     * 课件数据源
     */
    private ArrayList<CourseWare> listData = new ArrayList<CourseWare>();
    /**
     * 全局对象
     */
    UnionGlobalData unionGlobalData = null;
    /**
     * IECS用户对象
     */
    AppUser iecsAppUser = null;
    /**
     * TIF授权aqua对象
     */
    aqua tifAqua = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Context comes from the container and is reused for the adapter, the empty view and the
        // failure toast in the handler.
        mContext = container.getContext();
        Activity a = this.getActivity();
        if (a != null) {//强制竖屏
            // The request is only issued when the orientation differs from portrait.
            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The manager is looked up by the activity name stored by InitMicroCourse; its current
        // page link is this page, so its parameter carries this page's inputs.
        SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
        if (singleActivityPageManager != null) {
            SingleActivityPage currentActivityPage = singleActivityPageManager.getCurrentPageLink();
            if (currentActivityPage != null) {
                JSONObject param = currentActivityPage.getPageParameter();
                if (param != null) {
                    try {
                        // Both has and isNull are checked so that JSONObject.NULL is never cast to
                        // MicroCoursehour; the same pattern guards unionGlobalData below.
                        if (param.has(PARAM_KEY_COURSEHOUR) && !param.isNull(PARAM_KEY_COURSEHOUR)) {
                            param_coursehour = (MicroCoursehour) param.get(PARAM_KEY_COURSEHOUR);
                        }
                        if (param.has("unionGlobalData") && !param.isNull("unionGlobalData")) {
                            unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }

        View v = inflater.inflate(R.layout.course_ware_list_page, container, false);
        // When global data, tifAqua or the user object is missing, the page pops itself and
        // returns the bare view without wiring the title or list, so the fields used by the
        // handler stay null.
        if (unionGlobalData != null) {
            tifAqua = unionGlobalData.getTifAqua();
            iecsAppUser = unionGlobalData.getIecsAquaUser();
            if (tifAqua == null || iecsAppUser == null) {
                singleActivityPageManager.back();
                return v;
            }
        } else {
            singleActivityPageManager.back();
            return v;
        }
        initTitleView(v);
        initListView(v);
        // getData runs last because its handler uses the adapter, list view and empty view created
        // just above.
        getData();
        return v;
    }

    private void initTitleView(View view) {
        ImageButton back_ib = (ImageButton) view.findViewById(R.id.back_ib);
        back_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is made unclickable while back() runs and re-enabled afterwards.
                v.setClickable(false);
                back();
                v.setClickable(true);
            }
        });
    }

    private void initListView(View view) {
        // The empty view is built in code and attached only when a load ends with no items.
        emptyView = new TextView(this.mContext);
        emptyView.setTextColor(this.getResources().getColor(R.color.black));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        emptyView.setText(R.string.load_empty);
        courseWareList_prlv = (PullToRefreshListView) view.findViewById(R.id.courseWareList_prlv);
        // Pull-to-refresh is disabled, so loading happens only through getData.
        courseWareList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        courseWareList_prlv.setScrollingWhileRefreshingEnabled(true);
        // The adapter keeps the listData reference, so the handler fills this same list in place
        // and then calls notifyDataSetChanged.
        mCourseWareListAdapter = new CourseWareListAdapter(this.mContext, iecsAppUser, listData, true, "objectID", null, null);
        courseWareList_prlv.setAdapter(mCourseWareListAdapter);
        courseWareList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // The item is read back through the parent adapter view; a null item is
                    // ignored.
                    CourseWare mCourseWare = (CourseWare) parent.getItemAtPosition(position);
                    if (mCourseWare != null) {
                        CommonMicroCourse.openCourseWareFilePage(unionGlobalData, mCourseWare);
                    }
                }
            }
        });
    }

    private void getData() {
        // The CourseWareList is built once and reused on later calls; without both IDs on the
        // teaching hour nothing loads and no overlay is shown.
        if (mCourseWareList == null) {
            if (param_coursehour != null && param_coursehour.course_ID != null && param_coursehour.coursehour_ID != null) {
                mCourseWareList = new CourseWareList(unionGlobalData, tifAqua, param_coursehour.course_ID, param_coursehour.coursehour_ID, null);
            }
        }
        if (mCourseWareList != null) {
            // The overlay shown here is hidden by the handler when the result arrives, or by
            // onPause if the page leaves first.
            InitMicroCourse.mainInterface.showRotatingLoadingLayout();
            mCourseWareList.update(updateCourseWareListHandler);
        }
    }

    /**
     * 读取课件列表异步操作Handler
     */
    private Handler updateCourseWareListHandler = new Handler() {
        // A failure still runs the whole refresh: for example, what == 1 with obj null shows the
        // toast, leaves listData empty and sets the empty view, so old items never linger.
        @Override
        public void handleMessage(Message msg) {
            // what == 1 表示读取失败
            if (msg == null || msg.what == 1) {
                if (mContext != null) {
                    MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
                }
            }
            // Clearing first makes each result replace the list instead of appending to it.
            listData.clear();
            if (msg != null && msg.obj != null) {
                // msg.obj must be an ArrayList of CourseWare; an empty list leaves listData empty.
                ArrayList<CourseWare> list = (ArrayList<CourseWare>) msg.obj;
                if (list != null && list.size() > 0) {
                    listData.addAll(list);
                }
            }
            if (mCourseWareListAdapter != null) mCourseWareListAdapter.notifyDataSetChanged();
            if (courseWareList_prlv != null) courseWareList_prlv.onRefreshComplete();
            if (courseWareList_prlv != null) {
                // Empty view and items are mutually exclusive: it is removed when items exist and
                // set only when none do.
                if (listData != null && listData.size() > 0) {
                    courseWareList_prlv.removeEmptyView();
                } else {
                    if (emptyView != null) {
                        courseWareList_prlv.setEmptyView(emptyView);
                    }
                }
            }
            if (InitMicroCourse.mainInterface != null) {
                InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
            }
        }
    };

    /**
     * Pops the current page through the manager; a missing manager makes this a no-op.
     */
    public void back() {
        SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
        if (singleActivityPageManager != null) {
            singleActivityPageManager.back();
        }
    }

    @Override
    public void onResume() {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        // Hiding the overlay here keeps it from staying over the next page while a load is still
        // pending.
        if (InitMicroCourse.mainInterface != null) {
            InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Clears the list shared with the adapter, so it holds no items after the page is gone.
        listData.clear();
        super.onDestroy();
    }
}
