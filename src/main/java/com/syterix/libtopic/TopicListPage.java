/*
 * A fragment that shows a pull-to-refresh list of topics, configured from the current page's JSON
 * parameters: a title, which kind of list to load, a saved scroll position and a shared data
 * object. onCreateView reads those parameters first. It builds the title bar and list and starts
 * loading only when the shared data yields both data handles and the login object. getData creates
 * either a TopicList or a CourseTopicList and asks it to update. updateTopicListHandler then
 * receives the rows, refreshes the adapter, toggles the empty view, restores the scroll position
 * and hides the loading indicator. Tapping a row writes the current scroll position back into the
 * page parameters before opening the topic's detail page.
 */
package com.syterix.libtopic;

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
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.libtopic.adapter.TopicListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.CourseTopicList;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mydatatopicwork.TopicList;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题列表
 */

public class TopicListPage extends MyFragment {
    private static Logger Log = Logger.getLogger(TopicListPage.class);

    /**
     * Keys looked up in the current page's JSON parameters. The two TYPE_ values are the accepted
     * values of PARAM_TOPIC_LIST_TYPE; any other value makes both getData and pull-to-refresh load
     * nothing.
     */
    public final static String PARAM_TITLE = "param_title";
    public final static String PARAM_TOPIC_LIST_TYPE = "param_topic_list_type";
    public final static String TYPE_TOPIC_LIST = "type_topic_list";
    public final static String TYPE_COURSE_TOPIC_LIST = "type_course_topic_list";

    /**
     * Keys under which the item click listener stores the first visible row and its pixel offset,
     * read back in onCreateView into selectionFromTopPosition and selectionFromTopY.
     */
    public final static String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
    public final static String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";

    /**
     * Kept as a field so back() and the item click listener reach the same page manager; stays
     * null if the lookup by activity name fails.
     */
    private SingleActivityPageManager manager = null;
    private Context mContext = null;
    private PullToRefreshListView topicList_prlv = null;
    private TopicListAdapter mTopicListAdapter = null;
    private TextView emptyView = null;

    /**
     * Only the loader matching paramTopicListType is ever created; the other stays null.
     */
    private TopicList mTopicList = null;
    private CourseTopicList mCourseTopicList = null;
    /**
     * The same list object is handed to the adapter, so the result handler replaces its contents
     * in place instead of assigning a new list.
     */
    private ArrayList<Topic> listData = new ArrayList<Topic>();

    private String paramTitle = null;
    private String paramTopicListType = TYPE_TOPIC_LIST;

    private ListView listView = null;
    /**
     * Both default to 0, which puts row 0 at the very top when the handler restores the position.
     */
    private int selectionFromTopPosition = 0;//参数
    private int selectionFromTopY = 0;//参数

    UnionGlobalData unionGlobalData = null;
    aqua iecsAqua = null;
    aqua tifAqua = null;
    UnionLogin unionLogin = null;

    /**
     * Given to the loaders as their state callback; it only redraws the current rows and never
     * changes listData.
     */
    private MyRunLastHandler newStateHandler = new MyRunLastHandler() {
        @Override
        public void handleMessage(Message msg) {
            Log.info("newStateHandler");
            if(mTopicListAdapter != null)
                mTopicListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives each loader result; msg.obj is expected to hold an ArrayList of Topic, and msg.what
     * carries the outcome code.
     */
    private Handler updateTopicListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared before copying, so a null or empty result leaves the list empty instead of
            // showing the previous rows.
            listData.clear();
            if((msg != null) && (msg.obj != null)){
                ArrayList<Topic> getData = (ArrayList<Topic>)(msg.obj);
                if((getData != null) && (getData.size() > 0)) {
                    listData.addAll(getData);
                }
            }
            if(mTopicListAdapter != null){
                mTopicListAdapter.notifyDataSetChanged();
            }
            if(topicList_prlv != null){
                topicList_prlv.onRefreshComplete();
            }
            if((emptyView != null) && (mContext != null))
                emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
            // A what of 0 or 2 re-enables pull-down refresh. Any other value only logs a failure,
            // but whatever rows arrived are still shown.
            if((msg != null) && (msg.what == 0)){
                if(topicList_prlv != null)topicList_prlv.setMode(Mode.PULL_FROM_START);
            }else if((msg != null) && (msg.what == 2)){
                if(topicList_prlv != null)topicList_prlv.setMode(Mode.PULL_FROM_START);
            }else{
                Log.info("数据请求失败");
            }
            // The empty view is attached only when no rows arrived and removed otherwise, so it
            // never overlays real rows.
            if(topicList_prlv != null){
                if((listData != null) && (listData.size() > 0)){
                    topicList_prlv.removeEmptyView();
                }else{
                    if(emptyView != null)topicList_prlv.setEmptyView(emptyView);
                }
            }
            // Uses the values read in onCreateView, so every load, pull-to-refresh included, moves
            // the list to that stored row and offset.
            if(listView != null)listView.setSelectionFromTop(selectionFromTopPosition,selectionFromTopY);
            if(InitTopics.mainInterface != null)InitTopics.mainInterface.hiddenRotatingLoadingLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from the container and is used for the empty view, the adapter and
        // string lookups.
        mContext = container.getContext();
        Activity mainActivity = getActivity();
        if(mainActivity != null){
            // The page always runs in portrait; the orientation is only requested when it differs,
            // to avoid a redundant request.
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Page parameters come from the current page link of the manager registered under
        // InitTopics.activityName.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
        if(manager != null){
            SingleActivityPage pageLink = manager.getCurrentPageLink();
            if(pageLink != null){
                JSONObject jo = pageLink.getPageParameter();
                if(jo != null){
                    // A JSONException on any key skips the keys after it, while values already
                    // read are kept.
                    try {
                        if(jo.has(PARAM_TITLE) && !jo.isNull(PARAM_TITLE)){
                            paramTitle = jo.getString(PARAM_TITLE);
                        }
                        if(jo.has(PARAM_TOPIC_LIST_TYPE) && !jo.isNull(PARAM_TOPIC_LIST_TYPE)){
                            paramTopicListType = jo.getString(PARAM_TOPIC_LIST_TYPE);
                        }
                        if(jo.has(PARAM_SELECTION_FROM_TOP_POSITION) && !jo.isNull(PARAM_SELECTION_FROM_TOP_POSITION)){
                            selectionFromTopPosition = jo.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
                        }
                        if(jo.has(PARAM_SELECTION_FROM_TOP_Y) && !jo.isNull(PARAM_SELECTION_FROM_TOP_Y)){
                            selectionFromTopY = jo.getInt(PARAM_SELECTION_FROM_TOP_Y);
                        }
                        if(jo.has("unionGlobalData") && !jo.isNull("unionGlobalData")){
                            // The shared data is stored in the JSON parameters as a plain Java
                            // object, so it is fetched with get and cast instead of being parsed.
                            unionGlobalData = (UnionGlobalData)jo.get("unionGlobalData");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        View mRootView = inflater.inflate(R.layout.topic_list_page, container, false);
        // If the shared data or any of its three parts is missing, the bare layout is returned
        // with no title, list or load. The handler's null checks tolerate the unset view fields.
        if(unionGlobalData != null){
            iecsAqua = unionGlobalData.getIecsAqua();
            tifAqua = unionGlobalData.getTifAqua();
            unionLogin = unionGlobalData.getUnionLogin();
            if((iecsAqua != null) && (tifAqua != null) && (unionLogin != null)) {
                initTitleView(mRootView);
                initListView(mRootView);
                getData();
            }
        }
        return mRootView;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView(View parentView){
        TextView title_tv = (TextView)parentView.findViewById(R.id.title_tv);
        // An empty or absent title leaves the layout's own text in place.
        if((paramTitle !=null) && (paramTitle.length() > 0)){
            title_tv.setText(paramTitle);
        }
        ImageButton back_ib = (ImageButton) parentView.findViewById(R.id.back_ib);
        back_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is switched off around back() so a repeated tap during the call
                // does nothing.
                v.setClickable(false);
                back();
                v.setClickable(true);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView(View parentView){
        // Built in code rather than in the layout, and attached to the list only when a load
        // yields no rows.
        emptyView = new TextView(mContext);
        emptyView.setTextColor(getResources().getColor(R.color.black));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        emptyView.setText(R.string.no_content_update);
        topicList_prlv = (PullToRefreshListView)parentView.findViewById(R.id.topicList_prlv);
        // The inner ListView is kept to read and restore the scroll position.
        listView = topicList_prlv.getRefreshableView();
        topicList_prlv.setMode(Mode.PULL_FROM_START);
        topicList_prlv.setScrollingWhileRefreshingEnabled(true);
        mTopicListAdapter = new TopicListAdapter(mContext,listData);
        topicList_prlv.setAdapter(mTopicListAdapter);
        topicList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent != null){
                    Topic data = (Topic)parent.getItemAtPosition(position);
                    if(data != null){
                        if(manager != null){
                            SingleActivityPage pageLink = manager.getCurrentPageLink();
                            if(pageLink != null){
                                JSONObject jo = pageLink.getPageParameter();
                                if(jo == null){
                                    jo = new JSONObject();
                                }
                                // remember the scroll position so it can be restored when coming back
                                try {
                                    // Saves the first visible row and its top edge. For example,
                                    // row 12 scrolled 40 pixels above the list's top stores 12 and
                                    // -40, which setSelectionFromTop later reproduces.
                                    jo.put(PARAM_SELECTION_FROM_TOP_POSITION,listView.getFirstVisiblePosition());
                                    View v = listView.getChildAt(0);
                                    // An empty list has no child at index 0, so an offset of 0 is
                                    // stored.
                                    jo.put(PARAM_SELECTION_FROM_TOP_Y,v != null?v.getTop():0);
                                } catch (JSONException e) {
                                    ConfigureLog4J.printStackTrace(e, Log);
                                }
                            }
                        }
                        // The detail page opens even when the position could not be saved.
                        CommonTopic.openTopicDetailListPage(unionGlobalData, paramTitle, data);
                    }
                }
            }
        });
        topicList_prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reuses the loader created by getData, with the same result handler.
                if(paramTopicListType.compareTo(TYPE_TOPIC_LIST) == 0){
                    if(mTopicList != null)mTopicList.update(updateTopicListHandler);
                }else if(paramTopicListType.compareTo(TYPE_COURSE_TOPIC_LIST) == 0){
                    if(mCourseTopicList != null)mCourseTopicList.update(updateTopicListHandler);
                }
            }

            // Left empty; the mode set on this list is PULL_FROM_START, so only pull-down starts a
            // refresh.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * Creates the loader on first use with the "topic_title" argument and newStateHandler, then
     * shows the loading indicator before requesting data. The indicator is hidden again by the
     * result handler or onPause.
     */
    private void getData(){
        if(paramTopicListType.compareTo(TYPE_TOPIC_LIST) == 0){
            // Topic lists use the iecs data handle, while course topic lists use the tif handle.
            if(mTopicList == null)mTopicList = new TopicList(unionLogin, iecsAqua, "topic_title", newStateHandler);
            if(mTopicList != null){
                InitTopics.mainInterface.showRotatingLoadingLayout();
                mTopicList.update(updateTopicListHandler);
            }
        }else if(paramTopicListType.compareTo(TYPE_COURSE_TOPIC_LIST) == 0){
            if(mCourseTopicList == null)mCourseTopicList = new CourseTopicList(unionLogin, tifAqua, "topic_title", newStateHandler);
            if(mCourseTopicList != null){
                InitTopics.mainInterface.showRotatingLoadingLayout();
                mCourseTopicList.update(updateTopicListHandler);
            }
        }
    }

    public void back(){
        if(manager != null){
            manager.back();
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
        // Hides the loading indicator when leaving, so it does not stay visible if no result has
        // arrived yet.
        if(InitTopics.mainInterface != null)InitTopics.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Empties the list shared with the adapter and cancels newStateHandler, which the loaders
        // were given, before base teardown.
        listData.clear();
        newStateHandler.cancel();
        super.onDestroy();
    }
}
